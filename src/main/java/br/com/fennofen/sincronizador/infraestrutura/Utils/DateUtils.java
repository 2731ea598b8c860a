package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date forms of the program. The configuration file and the SQL scripts ([datahora]) use
 * "yyyy-MM-dd HH:mm:ss". A new SimpleDateFormat per call, because the callers run on several threads.
 */
public class DateUtils {

    public static final String FORMATO_CONFIG = "yyyy-MM-dd HH:mm:ss";

    /** Forms accepted for a date-time that comes from outside (DADOS_SINCRONIZACAO). */
    private static final String[] FORMATOS_ACEITOS = {
            "yyyy-MM-dd HH:mm:ss.SSS", FORMATO_CONFIG, "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "dd/MM/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm", "dd/MM/yyyy HH:mm"
    };

    public static Date getNow() {
        return new Date();
    }

    public static String dateTimeToString(Date data) {
        return new SimpleDateFormat(FORMATO_CONFIG).format(data);
    }

    public static Date stringToDate(String dataHora) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_CONFIG);
        formato.setLenient(false);
        return formato.parse(dataHora.trim());
    }

    /** Date only: the once-a-day comparison key. A NULL column gives an empty field. */
    public static String dateToString(Date data) {
        if (data == null) return "";
        return new SimpleDateFormat("yyyy-MM-dd").format(data);
    }

    public static String timeToString(Date hora) {
        if (hora == null) return "";
        return new SimpleDateFormat("HH:mm:ss").format(hora);
    }

    /** File-name safe and sortable, to the millisecond. */
    public static String dateTimeNomeToString(Date data) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(data);
    }

    /** A stored "yyyy-MM-dd HH:mm:ss" as a file name: only its digits. */
    public static String formatarDataEmNome(String dataHora) {
        return dataHora.replaceAll("[^0-9]", "");
    }

    /** Converts a date-time in one of the accepted forms to the configuration form. */
    public static String retornarDataNoFormatoConfig(String dataHora) throws ParseException {
        String texto = dataHora.trim();
        for (String padrao : FORMATOS_ACEITOS) {
            SimpleDateFormat formato = new SimpleDateFormat(padrao);
            formato.setLenient(false);
            ParsePosition posicao = new ParsePosition(0);
            Date data = formato.parse(texto, posicao);
            if (data != null && posicao.getIndex() == texto.length()) {
                return dateTimeToString(data);
            }
        }
        throw new ParseException("Data em formato desconhecido: " + dataHora, 0);
    }

    /** True when the day of a comes before the day of b (the time of day is ignored). */
    public static boolean isDataAMenorQueB(Date a, Date b) {
        return dateToString(a).compareTo(dateToString(b)) < 0;
    }

    public static String obterDataHoraParaLote() {
        return dateTimeNomeToString(getNow());
    }

    /** Stamp of the log lines. */
    public static String obterDataHoraAtual() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(getNow());
    }
}
