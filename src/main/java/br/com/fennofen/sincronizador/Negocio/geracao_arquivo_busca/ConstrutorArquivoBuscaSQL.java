/*
 * Runs a SQL query on a Statement the caller supplies and writes each result row as a
 * pipe-separated line. Each field is formatted by its JDBC column type, and carriage returns, tabs
 * and newlines are stripped. testarScript instead runs the script through Database.executarComando
 * and shows the outcome in a dialog.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedResultSetExecuteQuery;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FormatUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public class ConstrutorArquivoBuscaSQL extends ConstrutorArquivosBuscaCustom {

    private Statement statement;

    /**
     * Returns this so the call can be chained. The statement must be set before
     * gerarLinhasDeBusca, which uses it directly.
     */
    public ConstrutorArquivoBuscaSQL setStatement(Statement statement) {
        this.statement = statement;
        return this;
    }

    @Override
    public void gerarLinhasDeBusca(String script, List<String> linhas) throws Throwable {

        ResultSet resultSet = statement.executeQuery(script);

        ResultSetMetaData mResultSetMetaData = resultSet.getMetaData();

        int tipo;
        String valor;
        String linha;

        int qtdeColunas = mResultSetMetaData.getColumnCount();

        while (resultSet.next()) {
            linha = "";

            // JDBC columns are numbered from 1, so the loop runs through qtdeColunas inclusive.
            for (int i = 1; i <= qtdeColunas; i++) {

                tipo = mResultSetMetaData.getColumnType(i);

                valor = resultSet.getString(i);

                // A SQL NULL adds nothing, so it shows up as an empty field between pipes.
                if (valor == null)
                    linha += "";
                else if (FormatUtils.verificaCampoDeValor(tipo))
                    linha += FormatUtils
                            .retornaCampoDeValorFormatado(resultSet.getString(i)).trim();
                else if (FormatUtils.verificaCampoDeData(tipo))
                    linha += DateUtils.dateToString(resultSet.getDate(i)).trim();
                else if (FormatUtils.verificaCampoDeDataHora(tipo)) {
                    Timestamp timestamp = resultSet.getTimestamp(i);

                    // A null timestamp also leaves the field empty.
                    if (timestamp != null)
                        linha += DateUtils.dateTimeToString(new Date(timestamp.getTime())).trim();
                } else if (FormatUtils.verificaCampoDeHora(tipo))
                    linha += DateUtils.timeToString(resultSet.getTime(i)).trim();
                else
                    linha += resultSet.getString(i).trim();

                // Every field, the last included, is followed by a pipe; for example, 7 and "ANA"
                // give "7|ANA|".
                linha += "|";
            }

            // Fields whose text is null or NULL are emptied. One pass misses the second of two
            // adjacent matches because they share a pipe: "|null|null|" becomes "||null|", and the
            // repeat line turns it into "|||".
            linha = linha.replaceAll("\\|null\\|", "||").replaceAll("\\|NULL\\|", "||");
            linha = linha.replaceAll("\\|null\\|", "||").replaceAll("\\|NULL\\|", "||");
            // Removing line breaks and tabs keeps each record on a single output line.
            linha = linha.replaceAll("\r", "");
            linha = linha.replaceAll("\t", "");
            linha = linha.replaceAll("\n", "");

            linhas.add(linha);
        }
    }

    @Override
    public void testarScript(String script) throws Throwable {
        // The success dialog runs in the conectado callback and the error dialog in the error
        // callback.
        Database.executarComando(new OnNeedResultSetExecuteQuery() {

            @Override
            public void conectado(ResultSet resultSet) throws Throwable {
                MyLogger.exibirMensagemSQLSucessoNoDialog(
                        "A consulta está correta e foi salva com sucesso!", script);
            }

            @Override
            public void error(Throwable e) throws Throwable {
                MyLogger.exibirErroCompletoNoDialog("Aconteceu o erro ao executar a consulta.", e);
            }
        }, script);
    }
}
