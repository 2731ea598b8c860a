/*
 * Saves SQL script files and runs them against the ERP database, filling them with data from
 * fetched .txt files. A script names a record identifier with REGISTRO[ID]. Each line of a fetched
 * file that starts with "ID|" becomes one execution, and each coluna[n] placeholder is bound to
 * field n of that line. Work runs inside the Database.conectar callback. Errors are gathered per
 * row, per script and per file, then thrown together as one Throwable at the end. The batch run
 * moves each fetched file to the sent folder after running its scripts; the single-script run does
 * not move files.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedStatement;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.JTextArea;

public class RetornoERPController {

    /**
     * Writes two lines to "<selected name>.properties" in diretorio, overwriting the file: the
     * trimmed script, then the configured value for posicaoCombo.
     */
    public void salvarSQL(JTextArea atScript, JList<String> jListScripts, String diretorio, int posicaoCombo) throws Exception {
        if (jListScripts.isSelectionEmpty()) {
            throw new Exception("Nenhuma consulta selecionada!");
        }

        // This checks the untrimmed text, so the script is only trimmed after it passes.
        if (atScript.getText().isEmpty()) {
            throw new Exception("Nenhum conteúdo a ser salvo!");
        }

        List<String> lista = new ArrayList<>();
        lista.add(atScript.getText().trim());

        lista.add(Configuracao.getInstance().obterConfigExecutarComboQuando(posicaoCombo));

        String nomeDaConsulta = jListScripts.getSelectedValue();

        new Escritor()
                .comNomeArquivo(nomeDaConsulta)
                .naExtensao("properties")
                .comConteudo(lista)
                .noDiretorio(diretorio)
                .sobrescreverConteudo()
                .ignorarLinhasVazias()
                .gravar();
    }

    public void executarSQLSelecionado(String nomeScript) throws Throwable {

        // Only .txt files in the fetched folder are used as data sources.
        final File[] arquivosBuscados = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "txt");

        if (arquivosBuscados.length < 1) {
            throw new ExceptionTratada("Nenhum arquivo para ser enviado ao ERP!");
        }

        // Database.conectar hands over a Statement in conectado; error rethrows whatever it
        // reports, so connection failures reach the caller.
        Database.conectar(new OnNeedStatement() {
            @Override
            public void conectado(Statement statement) throws Throwable {
                StringBuilder erros = new StringBuilder();

                for (File arquivoBuscado : arquivosBuscados) {
                    try {
                        // The script is looked up again for each fetched file, and only the first
                        // file matching the name is run.
                        File[] arquivos  = FileUtils.listarArquivosPorNome(nomeScript, new Diretorio().obterDiretorioPadraoTabelasEnvioErp());
                        // If no script matches the name, the whole callback returns at once, so
                        // neither the collected errors nor the success message are shown.
                        if (arquivos.length < 1){
                            return;
                        }
                        executarScript(statement, arquivos[0], arquivoBuscado);
                    }catch (Throwable throwable){
                        erros.append(String.format("%s\n", throwable.getMessage()));
                    }
                }

                if (erros.length() > 0){
                    throw new Throwable(String.format("Aconteceram os erros no processo de inserção de dados no ERP. Detalhes: %s", erros.toString()));
                }

                MyLogger.exibirMensagemSucessoNoDialog("SQL executado com sucesso!");
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }
        });
    }

    /**
     * With processoAutomatico true, the start and end of each script are written to the log.
     */
    public void executarTodosSQLs(boolean processoAutomatico) throws Throwable {
        // Without connection settings, the method returns silently, before any file is read.
        if (!Configuracao.getInstance().temDadosDeConexaoComDB())
            return;

        final File[] arquivosBuscados = FileUtils.listFiles(Diretorio.obterDiretorioPadraoPastaBuscados(), "txt");
        final File[] arquivosScripts = FileUtils.listFiles(new Diretorio().obterDiretorioPadraoTabelasEnvioErp());

        // Having no scripts is a silent no-op, but having scripts and no fetched files raises
        // ExceptionTratada.
        if (arquivosScripts.length < 1) {
            return;
        }

        if (arquivosBuscados.length < 1) {
            throw new ExceptionTratada("Nenhum arquivo para ser enviado ao ERP!");
        }

        Database.conectar(new OnNeedStatement() {
            @Override
            public void conectado(Statement statement) throws Throwable {
                StringBuilder erros = new StringBuilder();

                // Every script runs against every fetched file. With 2 files and 3 scripts, there
                // are 6 executeScript calls.
                for (File arquivoBuscado : arquivosBuscados) {
                    try {
                        for (File arquivoScript : arquivosScripts){
                            try {
                                if (processoAutomatico) {
                                    MyLogger.exibirMensagemNoLog(String.format("Iniciada inserção no ERP do arquivo: %s", arquivoScript.getName()));
                                }
                                executarScript(statement, arquivoScript, arquivoBuscado);
                                if (processoAutomatico) {
                                    MyLogger.exibirMensagemNoLog(String.format("Finalizada inserção no ERP do arquivo: %s", arquivoScript.getName()));
                                }
                            }catch (Throwable throwable){
                                erros.append(String.format("%s\n", throwable.getMessage()));
                            }
                        }
                        // The file is moved to the sent-to-ERP folder under the same name once all
                        // scripts have been tried. A failed move is recorded as an error for that
                        // file.
                        FileUtils.moverArquivo(arquivoBuscado, new File(Diretorio.obterDiretorioPadraoPastaEnviadosERP() + File.separatorChar + arquivoBuscado.getName()));
                    }catch (Throwable throwable){
                        erros.append(String.format("%s\n", throwable.getMessage()));
                    }
                }

                if (erros.length() > 0){
                    throw new Throwable(String.format("Aconteceram os erros no processo de inserção de dados no ERP. Detalhes: %s", erros.toString()));
                }
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }
        });
    }

    /**
     * Runs one script against one fetched file. It checks the script, extracts the identifier,
     * selects the matching lines, and runs one PreparedStatement per line. Row failures are
     * collected and thrown together after all rows.
     */
    private void executarScript(Statement statement, File arquivoScript, File arquivoBuscado) throws Throwable {
        List<String> listaLog = new ArrayList<>();

        // These log lines are written only once the checks below pass.
        listaLog.add("SQL inserção no ERP: verificando se contem DELETE... Sql contendo DELETE não são executados.");

        List<String> linhasDoScript = new LeitorTxt().setArquivo(arquivoScript).executar();
        // The list's toString joins the lines inside brackets, so the checks below look at the
        // whole script in upper case.
        String scriptUpperCase = linhasDoScript.toString().toUpperCase();
        // verificarSeContemDelete throws on a match instead of returning true, so a script with
        // DELETE FROM ends with an error.
        if (verificarSeContemDelete(scriptUpperCase)) {
            return;
        }

        listaLog.add("SQL inserção no ERP: não contém DELETE. Verificando se contem a expressão REGISTRO[...");
        if (verificarSeContemOIdentificadorTabela(scriptUpperCase)) {
            return;
        }

        listaLog.add("SQL inserção no ERP: contem a expressão REGISTRO[. Fazendo REPLACE's necessários...");

        // The last REGISTRO[ marker is used. For "... registro[c170]", the text after it is
        // "C170]", so tabela becomes "C170".
        int subInicio = scriptUpperCase.lastIndexOf("REGISTRO[");
        String stringFormatada = scriptUpperCase.substring(subInicio);
        stringFormatada = stringFormatada.replace("REGISTRO[", "");
        int subFinal = stringFormatada.indexOf("]");
        String tabela = stringFormatada.substring(0, subFinal);

        // Identifiers longer than four characters are rejected. The identifier keeps the upper
        // case of the scanned text.
        if (tabela.length() > 4) {
            throw new Exception("Identificador de tabela '" + tabela + "' não definido corretamente.");
        }

        // Only lines of the fetched file whose first field is the identifier are inserted.
        List<String> registrosParaInserir = new LeitorTxt().getListByLinesStartWith(arquivoBuscado, tabela.trim() + "|");

        new EscritorArquivoLogDetalhadoController().setListaDeRegistros(listaLog).executar();

        String scriptLimpo = limparScriptSQL(linhasDoScript);
        // Removes the marker case-insensitively from the cleaned script, which keeps its original
        // case. Pattern.quote keeps characters in the identifier from acting as regex syntax.
        String scriptSemRegistro = scriptLimpo.replaceAll("(?i)REGISTRO\\[" + Pattern.quote(tabela) + "\\]", "");

        StringBuilder erros = new StringBuilder();

        for (String linha : registrosParaInserir) {
            // O caractere extra garante que o split mantenha as colunas vazias do final; ele é descartado abaixo
            linha += "A";
            // Single quotes are removed from the values before they are split and bound.
            linha = linha.replace("'", "");
            String[] valoresColunas = linha.split("\\|");

            List<String> parametros = new ArrayList<>();
            // Passing length - 1 leaves the appended last piece out. The line "C170|x||" becomes
            // "C170|x||A", which splits into 4 parts, so indices 0 to 2 are usable and index 0 is
            // the identifier.
            String scriptParaExecutar = montarSQLComParametros(scriptSemRegistro, valoresColunas, valoresColunas.length - 1, parametros);

            new EscritorArquivoLogDetalhadoController().setRegistro("SQL inserção no ERP: [" + scriptParaExecutar + "] Valores: " + parametros).executar();

            // Each row gets its own PreparedStatement on the Statement's connection and is closed
            // after its update. Values are bound as strings, in the order their placeholders
            // appear.
            try (PreparedStatement preparedStatement = statement.getConnection().prepareStatement(scriptParaExecutar)) {
                for (int i = 0; i < parametros.size(); i++) {
                    preparedStatement.setString(i + 1, parametros.get(i));
                }
                preparedStatement.executeUpdate();
            } catch (SQLException sqlException) {
                // A row that fails does not stop the remaining rows; its SQL and message are added
                // to the combined error.
                erros.append(String.format("Erro ao executar o SQL:\n%s.\nErro: %s\n", scriptParaExecutar, sqlException.getMessage()));
            } catch (Exception exception) {
                erros.append(String.format("%s\n", exception.getMessage()));
            }
        }

        if (erros.length() > 0) {
            throw new Throwable(erros.toString());
        }
    }

    /**
     * Replaces every coluna[n] whose index is below quantidadeColunas with "?" and adds the
     * matching value to parametros. Placeholders out of range stay in the SQL as written.
     */
    private static String montarSQLComParametros(String script, String[] valoresColunas, int quantidadeColunas, List<String> parametros) {
        // The match is case-sensitive and allows at most nine digits, so parseInt cannot overflow
        // an int.
        Matcher matcher = Pattern.compile("coluna\\[(\\d{1,9})\\]").matcher(script);
        StringBuffer sql = new StringBuffer();
        while (matcher.find()) {
            // The same index may appear twice; each occurrence adds its own parameter. For
            // "coluna[1], coluna[1]", the value at index 1 is added twice.
            int indice = Integer.parseInt(matcher.group(1));
            if (indice < quantidadeColunas) {
                parametros.add(valoresColunas[indice]);
                matcher.appendReplacement(sql, "?");
            } else {
                // quoteReplacement keeps the brackets of the kept text from being read as
                // replacement syntax.
                matcher.appendReplacement(sql, Matcher.quoteReplacement(matcher.group()));
            }
        }
        matcher.appendTail(sql);
        return sql.toString();
    }

    /**
     * Throws when the upper-cased script lacks REGISTRO[; otherwise returns false.
     */
    private boolean verificarSeContemOIdentificadorTabela(String scriptString) throws Throwable {
        if (!scriptString.contains("REGISTRO[")) {
            throw new Throwable("É preciso especificar o identificador REGISTRO[ID]!");
        }
        return false;
    }

    /**
     * Throws when the upper-cased script contains DELETE FROM; otherwise returns false.
     */
    private boolean verificarSeContemDelete(String scriptString) throws Throwable {
        if (scriptString.contains("DELETE FROM")) {
            throw new Throwable("Scripts SQL contendo DELETE não são executados!");
        }
        return false;
    }

    /**
     * Removes these marker words from each line and joins the lines with newline characters,
     * keeping empty lines.
     */
    private static String limparScriptSQL(List<String> listaLinhasScript) {
        StringBuilder script = new StringBuilder();

        for (String linha : listaLinhasScript) {
            linha = linha.replace("ExecutarScriptSempre", "");
            linha = linha.replace("ExecutarScriptNunca", "");
            linha = linha.replace("ExecutarScriptUmaVezPorDia", "");
            linha = linha.replace("CriarArquivoDireto", "");

            script.append(String.format("%s\n", linha));
        }
        return script.toString();
    }
}
