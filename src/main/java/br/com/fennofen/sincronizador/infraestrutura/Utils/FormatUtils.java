/*
 * Helpers for turning JDBC column metadata and values into text. The verifica methods classify a
 * java.sql.Types code as a numeric value, date, date-time or time column.
 * retornaCampoDeValorFormatado normalizes the decimal separator of a value, and obterErroDetalhado
 * renders a full stack trace as a string.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Types;

public class FormatUtils {

    /**
     * The result starts with the exception's toString, has one "at" line per stack frame, and ends
     * with any "Caused by" sections.
     */
    public static String obterErroDetalhado(Exception ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

    /**
     * Only NUMERIC, DECIMAL, FLOAT and DOUBLE return true. Integer types and REAL return false.
     */
    public static boolean verificaCampoDeValor(int tipo){
        boolean campoDeValor = false;

        switch (tipo){
            case Types.NUMERIC             : campoDeValor = true;
                                             break;
            case Types.DECIMAL             : campoDeValor = true;
                                             break;
            case Types.FLOAT               : campoDeValor = true;
                                             break;
            case Types.DOUBLE              : campoDeValor = true;
                                             break;
            default                        : campoDeValor = false;
                                             break;
        }

        return campoDeValor;
    }

    /**
     * Only DATE matches; TIMESTAMP is classified by verificaCampoDeDataHora instead.
     */
    public static boolean verificaCampoDeData(int tipo){
        boolean campoDeData = false;
        switch (tipo){
            case Types.DATE                : campoDeData = true;
                                             break;
            default                        : campoDeData = false;
                                             break;
        }

        return campoDeData;
    }

    public static boolean verificaCampoDeDataHora(int tipo){
        boolean campoDeDataHora = false;
        switch (tipo){
            case Types.TIMESTAMP           : campoDeDataHora = true;
                                             break;
            case Types.TIMESTAMP_WITH_TIMEZONE
                                           : campoDeDataHora = true;
                                             break;
            default                        : campoDeDataHora = false;
                                             break;
        }

        return campoDeDataHora;
    }

    public static boolean verificaCampoDeHora(int tipo){
        boolean campoDeHora = false;
        switch (tipo){
            case Types.TIME                : campoDeHora = true;
                                             break;
            case Types.TIME_WITH_TIMEZONE  : campoDeHora = true;
                                             break;
            default                        : campoDeHora = false;
                                             break;
        }

        return campoDeHora;
    }

    /**
     * Every comma becomes a dot. Example: "1234,56" gives "1234.56", but "1.234,56" gives
     * "1.234.56". A null value becomes the literal text null.
     */
    public static String retornaCampoDeValorFormatado(String valor){
        if (valor == null) {
            return "null";
        }
        return valor.replace(",", ".");
    }

    /**
     * Double.toString switches to scientific notation for large values. Example: 10000000.0 gives
     * "1.0E7".
     */
    public static String formatarDouble(double valor) {
        return Double.toString(valor);
    }
}
