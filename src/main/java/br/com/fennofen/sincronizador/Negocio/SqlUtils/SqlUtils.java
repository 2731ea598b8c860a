/*
 * Rejects scripts containing DELETE FROM or UPDATE. It then strips marker words and the sql=
 * prefix from each line, flattens line breaks and spaces, and puts the last ERP search date, in
 * quotes, where the datahora placeholder stands.
 */
package br.com.fennofen.sincronizador.Negocio.SqlUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;

import java.util.List;

public class SqlUtils {
    public static String obterSqlFormatado(List<String> linhasDoScript) throws Exception {
        String scriptString = linhasDoScript.toString();

        // The check runs on the whole list before any line is rewritten, so one bad line rejects
        // the whole script.
        verificarDeleteOuUpdate(scriptString);

        String sql = "";
        for (String linha : linhasDoScript) {
            linha = linha.replace("ExecutarScriptNunca", "");
            linha = linha.replace("ExecutarScriptUmaVezPorDia", "");
            linha = linha.replace("ExecutarScriptSempre", "");
            linha = linha.replace("CriarArquivoDireto", "");
            linha = linha.replace("\n\n", " ");
            linha = linha.replace("  ", " ");
            linha = linha.replace("\n", " ");
            linha = linha.replace("sql=", " ");
            linha = linha.replace("\\$datahora", " [datahora] ");
            linha = linha.replace("\\\\=", " = ");
            linha = linha.replace("\\\\t", " ");


            // This covers both a literal [datahora] and the \$datahora text rewritten above.
            linha = linha.replace("[datahora]", " '" + Configuracao.getInstance().obterDataUltimaBuscaERP() + "' ");

            // Every line, the last one included, ends with a newline.
            sql += linha + "\n";
        }
        return sql;
    }

    public static void verificarDeleteOuUpdate(String sql) throws Exception {
        // DELETE FROM is tested first, so a script with both words reports DELETE.
        if (sql.toUpperCase().contains("DELETE FROM")) {
            throw new Exception("Scripts contendo DELETE não são executados!");
        } else if (sql.toUpperCase().contains("UPDATE ")) {
            throw new Exception("Scripts contendo UPDATE não são executados!");
        }
    }
}
