/*
 * Runs the SQL scripts kept in the ERP lookup-tables folder through a caller-supplied JDBC
 * Statement and writes every returned row, pipe-delimited, into one text file in the send folder.
 * The caller configures the instance through the chained setters and must set the Statement before
 * calling executar. In manual mode with a file description, only the first matching script runs.
 * Otherwise every script in the folder runs, filtered by marker words in its text. Both paths
 * collect rows in a list headed by the synchronizer version and pass it to
 * escreverLinhasNoArquivo.
 */
package br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Controllers.ArquivoConfigControllers.EscritorArquivoConfigController;
import br.com.fennofen.sincronizador.Negocio.Controllers.EscritorArquivoLogDetalhadoController;
import br.com.fennofen.sincronizador.Negocio.SqlUtils.SqlUtils;
import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedResultSetString;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FormatUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeracaoArquivoIntegracaoBuscaErp {

    /**
     * Used by every query, so it must be set before executar; a missing Statement fails inside
     * adicionarRetornoDaConsultaNaLista.
     */
    private Statement statement;
    /**
     * When true, errors and the "no data" case go to the log instead of dialogs, and no success
     * dialog is shown after all scripts run.
     */
    private boolean processoAutomatico;
    /**
     * Only consulted in manual mode, where a non-null value selects the single script to run.
     */
    private String descricaoDoArquivo;
    private boolean geracaoManual;

    public GeracaoArquivoIntegracaoBuscaErp setProcessoAutomatico(boolean processoAutomatico) {
        this.processoAutomatico = processoAutomatico;
        return this;
    }

    public GeracaoArquivoIntegracaoBuscaErp setDescricaoDoArquivo(String descricaoDoArquivo) {
        this.descricaoDoArquivo = descricaoDoArquivo;
        return this;
    }

    public GeracaoArquivoIntegracaoBuscaErp setGeracaoManual(boolean geracaoManual) {
        this.geracaoManual = geracaoManual;
        return this;
    }

    public GeracaoArquivoIntegracaoBuscaErp setStatement(Statement statement) {
        this.statement = statement;
        return this;
    }

    /**
     * A description is honoured only when geracaoManual is true; automatic runs always process the
     * whole folder.
     */
    public void executar() throws Throwable {
        if(geracaoManual){
            if(descricaoDoArquivo!=null){
                gerarArquivoDoScriptSelecionado();
            }else{
                gerarTodosArquivos();
            }
        }else{
            gerarTodosArquivos();
        }


    }

    /**
     * Catches every failure and reports it in a dialog rather than rethrowing, so executar returns
     * normally even when this script fails. Marker words such as ExecutarScriptNunca are not
     * checked on this path.
     */
    private void gerarArquivoDoScriptSelecionado() {
        try {
            String sql;
            File[] arquivos = FileUtils.listarArquivosPorNome(descricaoDoArquivo, "Tabelas de busca ao ERP");

            // When several files match, only arquivos[0] is used.
            if(arquivos.length < 1) throw new Exception("Nenhum arquivo encontrado com o nome: " + descricaoDoArquivo);

            if (Configuracao.isHabilitarLogDetalhado()) {
                MyLogger.exibirMensagemNoLog(obterMensagemLogInicioDaConsulta(descricaoDoArquivo));
            }

            List<String> linhasDoScript = new LeitorTxt().setArquivo(arquivos[0]).executar();

            sql = SqlUtils.obterSqlFormatado(linhasDoScript);

            String logSQLsExecutados = "SQL do arquivo '" + descricaoDoArquivo + "':\n" + sql + "\n";

            // The version line goes first, so the file is written even when the query returns no
            // rows.
            List<String> lista = new ArrayList<>();
            lista.add(Const.versaoSincronizador);
            adicionarRetornoDaConsultaNaLista(sql, lista);
            escreverLinhasNoArquivo(lista);

            if (Configuracao.isHabilitarLogDetalhado()) {
                MyLogger.exibirMensagemNoLog(obterMensagemLogFimDaConsulta(descricaoDoArquivo));
            }

            MyLogger.exibirMensagemSucessoNoDialog("Arquivo gerado com sucesso.", logSQLsExecutados);
        } catch (Throwable e) {
            MyLogger.exibirErroCompletoNoDialog("Aconteceu um erro ao tentar executar o SQL do arquivo: " + descricaoDoArquivo, e);
        }
    }


    private void gerarTodosArquivos() throws Throwable {
        String sql;

        File[] arquivosNaPasta = FileUtils.listFiles(new Diretorio().obterDiretorioPadraoTabelasBuscaErp());

        // An empty folder returns silently, with no dialog or log message.
        if (arquivosNaPasta.length < 1) return;

        // The rows from all scripts accumulate in this one list, so a single output file holds
        // every table.
        List<String> lista = new ArrayList<>();
        lista.add(Const.versaoSincronizador);

        String logSQLsExecutados = "";
        for (File arquivo : arquivosNaPasta) {
            String nomeArquivo = arquivo.getName();
            try {
                List<String> linhasDoScript = new LeitorTxt().setArquivo(arquivo).executar();

                // The marker check runs on the list's toString form, so a marker word anywhere in
                // the script text counts, including inside a SQL comment.
                if (naoPrecisaExecutarScript(linhasDoScript.toString(), arquivo)) continue;

                sql = SqlUtils.obterSqlFormatado(linhasDoScript);

                if (Configuracao.isHabilitarLogDetalhado()) {
                    MyLogger.exibirMensagemNoLog(obterMensagemLogInicioDaConsulta(nomeArquivo));
                }

                logSQLsExecutados += "SQL do arquivo '" + nomeArquivo + "':\n" + sql + "\n";

                adicionarRetornoDaConsultaNaLista(sql, lista);

                if (Configuracao.isHabilitarLogDetalhado()) {
                    MyLogger.exibirMensagemNoLog(obterMensagemLogFimDaConsulta(nomeArquivo));
                }

            } catch (Exception e) {
                manipularErro(e, nomeArquivo);
            }
        }

        // The list always holds the version line, so a size below 2 means no script returned a
        // row. Nothing is written in that case.
        if (lista.size() < 2) {
            if (!processoAutomatico) {
                MyLogger.exibirMensagemSucessoNoDialog("Nenhuma informação obtida do ERP.", logSQLsExecutados);
            } else {
                MyLogger.exibirMensagemNoLog("Nenhuma informação obtida do ERP!");
            }
            return;
        }

        escreverLinhasNoArquivo(lista);

        if (!processoAutomatico) {
            MyLogger.exibirMensagemSucessoNoDialog("Arquivo com todas tabelas gerado com sucesso.", logSQLsExecutados);
        }
    }

    private String obterMensagemLogInicioDaConsulta(String nomeArquivo) {
        return "Iniciada consulta SQL da tabela '" + nomeArquivo + "'.";
    }

    private String obterMensagemLogFimDaConsulta(String nomeArquivo) {
        return "Finalizada consulta SQL da tabela '" + nomeArquivo + "'.";
    }

    private void manipularErro(Exception e, String nomeArquivo) {
        if (!processoAutomatico) {
            MyLogger.exibirErroCompletoNoDialog("Aconteceu um erro ao tentar executar o SQL do arquivo: " + nomeArquivo, e);
        } else {
            MyLogger.exibirMensagemNoLog(String.format("Aconteceu um erro ao tentar executar o SQL do arquivo: %s! Erro:\n%s", nomeArquivo, e.getMessage()));
        }
    }


    /**
     * Each row becomes one string with every column followed by '|'. For example, columns "A",
     * null and "7" give "A||7|". Numeric, date, date-time and time columns are formatted by type.
     * Any failure is rethrown with the SQL text attached.
     */
    private void adicionarRetornoDaConsultaNaLista(String sql, List<String> lista) throws Exception {
        try {
            new EscritorArquivoLogDetalhadoController().setRegistro("SQL Busca no ERP: [" + sql + "]\n").executar();

            ResultSet resultSet = statement.executeQuery(sql);
            ResultSetMetaData mResultSetMetaData = resultSet.getMetaData();
            int qtdeColunas = mResultSetMetaData.getColumnCount();

            while (resultSet.next()) {
                String linha = "";
                for (int i = 1; i <= qtdeColunas; i++) {
                    int tipo = mResultSetMetaData.getColumnType(i);
                    String valorColuna = resultSet.getString(i);
                    // The null check comes first, so the type-specific branches below only see
                    // non-null values.
                    if (valorColuna == null) {
                        linha += "";
                    } else if (FormatUtils.verificaCampoDeValor(tipo)) {
                        linha += FormatUtils.retornaCampoDeValorFormatado(resultSet.getString(i)).trim();
                    } else if (FormatUtils.verificaCampoDeData(tipo)) {
                        linha += DateUtils.dateToString(resultSet.getDate(i)).trim();
                    } else if (FormatUtils.verificaCampoDeDataHora(tipo)) {
                        Timestamp timestamp = resultSet.getTimestamp(i);
                        if (timestamp != null) {
                            linha += DateUtils.dateTimeToString(new Date(timestamp.getTime())).trim();
                        }
                    } else if (FormatUtils.verificaCampoDeHora(tipo)) {
                        linha += DateUtils.timeToString(resultSet.getTime(i)).trim();
                    } else {
                        linha += resultSet.getString(i).trim();
                    }
                    linha += '|';
                }
                // The pass is repeated because matches do not overlap. "|null|null|" becomes
                // "||null|" after the first pass and "|||" after the second. A literal "null" in
                // the first column has no leading pipe, so it is kept.
                linha = linha.replaceAll("\\|null\\|", "||").replaceAll("\\|NULL\\|", "||");
                linha = linha.replaceAll("\\|null\\|", "||").replaceAll("\\|NULL\\|", "||");

                // Line breaks and tabs are removed so that each database row stays on exactly one
                // line of the output file.
                linha = linha.replaceAll("\r", "");
                linha = linha.replaceAll("\t", "");
                linha = linha.replaceAll("\n", "");

                lista.add(linha);
            }
        } catch (Exception e) {
            throw new Exception("Erro ao executar o sql:\n" + sql + "\nCausa: " + e.getMessage(), e);
        }
    }

    private String obterTimeStamp() throws Throwable {
        // The database's date and time, or the local one when the query fails.
        final String[] timeStamp = {DateUtils.dateTimeToString(DateUtils.getNow())};
        // The date and time comes from the configured SQL query. The local value set above stays
        // in place if the callback never assigns one.
        Database.executarComando(new OnNeedResultSetString() {
            @Override
            public String conectado(ResultSet resultSet) throws Throwable {
                resultSet.next();
                Timestamp timestamp = resultSet.getTimestamp(1);
                return timeStamp[0] = DateUtils.dateTimeToString(new Date(timestamp.getTime())).trim();
            }

            @Override
            public void error(Throwable throwable) throws Throwable {

            }
        }, Configuracao.getSqlDataHoraAtualDoBanco());
        return timeStamp[0];
    }

    /**
     * The markers are checked in a fixed order: ExecutarScriptSempre wins over
     * ExecutarScriptNunca, which wins over ExecutarScriptUmaVezPorDia. Text with no marker runs
     * every time.
     */
    private boolean naoPrecisaExecutarScript(String script, File arquivo) {

        if (script.contains("ExecutarScriptSempre")) return false;

        if (script.contains("ExecutarScriptNunca")) return true;

        // The file's modification date records the last run. If it equals today, the script is
        // skipped. Otherwise the file is touched to now, so a second run on the same day is
        // skipped.
        if (script.contains("ExecutarScriptUmaVezPorDia")) {
            String AMDModificacaoArquivo = DateUtils.dateToString(new Date(arquivo.lastModified()));
            String AMDAtual = DateUtils.dateToString(DateUtils.getNow());

            if (AMDAtual.equals(AMDModificacaoArquivo)) {
                return true;
            } else {
                // The date is touched before the script runs, so a script that then fails still
                // counts as run for today.
                arquivo.setLastModified(DateUtils.getNow().getTime());
                return false;
            }
        }

        return false;
    }

    /**
     * The database timestamp is stored in Const.dataUltimaBuscaERP and is also used to build the
     * output file name, so both carry the same value.
     */
    private void escreverLinhasNoArquivo(List<String> lista) throws Throwable {
        Const.dataUltimaBuscaERP = obterTimeStamp();

        // semSobrescreverConteudo is applied when writing, so an existing file with the same
        // timestamp name is not simply replaced.
        new Escritor().comNomeArquivo(DateUtils.formatarDataEmNome(Const.dataUltimaBuscaERP)).noDiretorio(Diretorio.obterDiretorioPadraoPastaEnviar()).comConteudo(lista).semSobrescreverConteudo().naExtensao("txt").gravar();
        new EscritorArquivoConfigController().executar();
    }
}
