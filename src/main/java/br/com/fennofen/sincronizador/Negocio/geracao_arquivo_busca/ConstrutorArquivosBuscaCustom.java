/*
 * Builds outgoing text files from the search scripts stored in a folder. executar either runs one
 * named script (manual generation with a description) or every script in the folder. Each script
 * is read, formatted into SQL, logged, and passed to the abstract gerarLinhasDeBusca, which
 * subclasses implement to append result lines to a list that starts with the program version line.
 * Scripts marked CriarArquivoDireto get their own timestamped file, split and moved at once; the
 * rest accumulate into one main file. The setters return this so callers chain them before
 * executar, and the flags decide whether outcomes go to dialogs or the log.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Controllers.EscritorArquivoLogDetalhadoController;
import br.com.fennofen.sincronizador.Negocio.Processos.ProcessosUtils;
import br.com.fennofen.sincronizador.Negocio.ProcessosUtils.QuebradorDeArquivo;
import br.com.fennofen.sincronizador.Negocio.SqlUtils.SqlUtils;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

abstract public class ConstrutorArquivosBuscaCustom {

    // essa propriedade é verificada para exibir mensagem
    protected boolean processoAutomatico;

    // essa propriedade é utilizada para escolher um único script pra executar, por ser geração manual
    protected String descricaoDoArquivo;

    // se é true significa que quem está solicitando a execução é uma ação do 'usuário' e não um processo automático
    protected boolean geracaoManual;

    // propriedade utilizada para atualizar mensagens na tela de informação de processo
    protected ControladorInformacaoDeProcesso controllerInformacaoDeProcesso;

    /**
     * Implementations run the script against their source and append one string per output line to
     * linhas; the caller has already put the version line at index 0, and any Exception they throw
     * is wrapped with the script text by adicionarRetornoDaConsultaNaLista.
     */
    abstract public void gerarLinhasDeBusca(String script, List<String> linhas) throws Throwable;

    /**
     * TestadorScriptBuscaDB calls this on a fresh instance with no setters applied, so
     * implementations see default flags and a null process controller.
     */
    abstract public void testarScript(String sql) throws Throwable;

    public ConstrutorArquivosBuscaCustom setProcessoAutomatico(boolean processoAutomatico) {
        this.processoAutomatico = processoAutomatico;
        return this;
    }

    public ConstrutorArquivosBuscaCustom setDescricaoDoArquivo(String descricaoDoArquivo) {
        this.descricaoDoArquivo = descricaoDoArquivo;
        return this;
    }

    public ConstrutorArquivosBuscaCustom setGeracaoManual(boolean geracaoManual) {
        this.geracaoManual = geracaoManual;
        return this;
    }

    public ConstrutorArquivosBuscaCustom setControllerInformacaoDeProcesso(ControladorInformacaoDeProcesso controllerInformacaoDeProcesso) {
        this.controllerInformacaoDeProcesso = controllerInformacaoDeProcesso;
        return this;
    }

    /**
     * descricaoDoArquivo only matters when geracaoManual is true; a manual run without a
     * description and every automatic run process the whole folder.
     */
    public void executar() throws Throwable {

        if (geracaoManual) {
            if (descricaoDoArquivo != null) {
                gerarArquivoDoScriptSelecionado();
            } else {
                gerarTodosArquivos();
            }
        } else {
            gerarTodosArquivos();
        }

    }


    // metodo que executa uma busca somente na tabela escolhida pela descrição do arquivo
    private void gerarArquivoDoScriptSelecionado() {
        try {
            // Only the first match is used; an empty result becomes an exception so the catch
            // below reports it with the requested name.
            File[] arquivos = FileUtils.listarArquivosPorNome(descricaoDoArquivo, "Tabelas de busca ao ERP");

            if (arquivos.length < 1) {
                throw new Exception("Nenhum arquivo encontrado com o nome: " + descricaoDoArquivo);
            }

            if (Configuracao.getInstance().isHabilitarLogDetalhado()) {
                MyLogger.exibirMensagemNoLog(obterMensagemLogInicioDaConsulta(descricaoDoArquivo));
            }

            List<String> linhasDoScript = new LeitorTxt().setArquivo(arquivos[0]).executar();

            List<String> linhas = new ArrayList<>();
            // The version line goes first, so the written file starts with it even when the query
            // adds nothing.
            linhas.add(Const.versaoSincronizador);

            final String script = SqlUtils.obterSqlFormatado(linhasDoScript);

            // Unlike gerarTodosArquivos, this path ignores the ExecutarScript markers and
            // CriarArquivoDireto, and writes the file even when the query returned no lines.
            adicionarRetornoDaConsultaNaLista(script, linhas);

            escreverLinhasNoArquivo(linhas);

            if (Configuracao.getInstance().isHabilitarLogDetalhado()) {
                MyLogger.exibirMensagemNoLog(obterMensagemLogFimDaConsulta(descricaoDoArquivo));
            }

            MyLogger.exibirMensagemSucessoNoDialog("Arquivo gerado com sucesso.");
        } catch (Throwable e) {
            // Every failure here, including write errors, ends in an error dialog whatever
            // processoAutomatico is, and nothing is rethrown to executar.
            MyLogger.exibirErroCompletoNoDialog("Aconteceu um erro ao tentar executar o SQL do arquivo: " + descricaoDoArquivo, e);
        }
    }


    // metodo que executa a busca em todas as tabelas
    private void gerarTodosArquivos() throws Throwable {

        // An empty folder returns silently: no file, no dialog, no log entry.
        File[] arquivosNaPasta = FileUtils.listFiles(new Diretorio().obterDiretorioPadraoTabelasBuscaErp());

        if (arquivosNaPasta.length < 1) {
            return;
        }

        List<String> linhas = new ArrayList<>();
        linhas.add(Const.versaoSincronizador);

        // Collects the formatted SQL of each script that actually runs, so the final dialog can
        // show what was executed; skipped scripts are not included.
        String logSQLsExecutados = "";

        for (File arquivo : arquivosNaPasta) {

            final String nomeArquivo = arquivo.getName();

            exibirMsgInformacaoProcesso("Executando sql " + arquivo.getName());

            try {

                final List<String> linhasDoScript = new LeitorTxt().setArquivo(arquivo).executar();

                // Markers are searched in the List's toString, so a marker anywhere in the file
                // text, such as inside an SQL comment, counts.
                if (naoPrecisaExecutarScript(linhasDoScript.toString(), arquivo)) {
                    continue;
                }

                final String sql = SqlUtils.obterSqlFormatado(linhasDoScript);

                if (Configuracao.getInstance().isHabilitarLogDetalhado()) {
                    MyLogger.exibirMensagemNoLog(obterMensagemLogInicioDaConsulta(nomeArquivo));
                }

                logSQLsExecutados += "SQL do arquivo '" + nomeArquivo + "':\n" + sql + "\n";

                // esse tipo de tabela de busca gera seu próprio arquivo
                if (precisaCriarArquivoUnico(linhasDoScript.toString())) {

                    // Direct-file results go to their own list without the version line and never
                    // add to the main list, so they don't count toward its size check.
                    List<String> linhasArquivoUnico = new ArrayList<>();

                    adicionarRetornoDaConsultaNaLista(sql, linhasArquivoUnico);

                    // The current time to the millisecond and the script's name, so the file never
                    // joins a main file left in the folder nor another direct-file script's file.
                    String nome = DateUtils.obterDataHoraParaLote() + "_" + FileUtils.removerExtensao(nomeArquivo);

                    // cria um arquivo com esse nome com os dados da consulta
                    new Escritor()
                            .comNomeArquivo(nome)
                            .noDiretorio(Const.DIR_PASTA_ARQUIVOS_ENVIAR)
                            .comConteudo(linhasArquivoUnico)
                            .semSobrescreverConteudo()
                            .naExtensao("txt")
                            .gravar();

                    // Must match the directory, name and extension given to Escritor above, or the
                    // splitter and the move would look for a file that isn't there.
                    String pathArquivoCompleto = Const.DIR_PASTA_ARQUIVOS_ENVIAR + File.separatorChar + nome + "." + "txt";

                    File arquivoDireto = new File(pathArquivoCompleto);

                    new QuebradorDeArquivo()
                            .setArquivo(arquivoDireto)
                            .executar();

                    // The move only happens if a file still exists at this path after
                    // QuebradorDeArquivo has run.
                    if (arquivoDireto.exists()) {
                        // move o arquivo gerado para a pasta de enviados
                        ProcessosUtils.moverArquivoEnviarTempParaEnviados(arquivoDireto);
                    }

                } else {
                    adicionarRetornoDaConsultaNaLista(sql, linhas);
                }

                if (Configuracao.getInstance().isHabilitarLogDetalhado()) {
                    MyLogger.exibirMensagemNoLog(obterMensagemLogFimDaConsulta(nomeArquivo));
                }

            } catch (Exception e) {
                // Only Exception is caught, so one failing script is reported and the loop moves
                // on; an Error or other Throwable aborts the whole run.
                manipularErro(e, nomeArquivo);
            }

        }

        // A size below 2 means only the version line is present, for example when every script was
        // skipped, failed or wrote a direct file; then no main file is written and no last-search
        // date is saved.
        if (linhas.size() < 2) {
            if (!processoAutomatico) {
                MyLogger.exibirMensagemSucessoNoDialog("Nenhuma informação obtida do ERP.", logSQLsExecutados);
            } else {
                MyLogger.exibirMensagemNoLog("Nenhuma informação obtida do ERP!");
            }
            return;
        }

        escreverLinhasNoArquivo(linhas);

        if (!processoAutomatico) {
            MyLogger.exibirMensagemSucessoNoDialog("Arquivo com todas tabelas gerado com sucesso.", logSQLsExecutados);
        }

    }


    // executa a consulta e recupera os dados formatando e os inserindo na lista de linhas
    private void adicionarRetornoDaConsultaNaLista(String script, List<String> linhas) throws Throwable {
        // The script goes to the detailed log before it runs, so it is recorded even when the
        // query fails.
        try {

            new EscritorArquivoLogDetalhadoController()
                    .setRegistro("Script Busca no ERP: [" + script + "]\n")
                    .executar();

            gerarLinhasDeBusca(script, linhas);

        } catch (Exception e) {
            // The rethrown message carries the script text and the cause's message, and keeps the cause.
            throw new Exception("Erro ao executar o script:\n" + script + "\nCausa: " + e.getMessage(), e);
        }
    }


    // verifica se o script está marcado para não ser executado
    private boolean naoPrecisaExecutarScript(String script, File arquivo) {

        // Markers are checked in this order: ExecutarScriptSempre wins even if another marker is
        // present, then ExecutarScriptNunca, then the once-a-day marker; a script with no marker
        // runs every time.
        if (script.contains("ExecutarScriptSempre")) {
            return false;
        }

        if (script.contains("ExecutarScriptNunca")) {
            return true;
        }

        if (script.contains("ExecutarScriptUmaVezPorDia")) {
            // The file's last-modified time stands for the last run and is compared through
            // DateUtils.dateToString; it is touched before the script executes, so a run that then
            // fails still counts and the script stays skipped until that string changes.
            final String AMDModificacaoArquivo = DateUtils.dateToString(new Date(arquivo.lastModified()));
            final String AMDAtual = DateUtils.dateToString(DateUtils.getNow());

            if (AMDAtual.equals(AMDModificacaoArquivo)) {
                return true;
            }

            // atualiza a ultima modificação tocando no arquivo
            arquivo.setLastModified(DateUtils.getNow().getTime());

            return false;
        }

        return false;

    }


    /**
     * Uses the same whole-text search as the execution markers.
     */
    private boolean precisaCriarArquivoUnico(String script) {
        return script.contains("CriarArquivoDireto");
    }


    // escreve o conteúdo no arquivo .txt
    private void escreverLinhasNoArquivo(List<String> linhasDoArquivo) throws Throwable {
        // salva a data dessa busca
        Configuracao.getInstance().salvarDataUltimaBuscaERP(obterTimeStamp());

        // escreve o arquivo txt
        new Escritor()
                .comNomeArquivo(DateUtils.formatarDataEmNome(Configuracao.getInstance().obterDataUltimaBuscaERP()))
                .noDiretorio(Diretorio.obterDiretorioPadraoPastaEnviar())
                .comConteudo(linhasDoArquivo)
                .semSobrescreverConteudo()
                .naExtensao("txt")
                .gravar();

        // salva a configuração
        Configuracao.getInstance().salvar();
    }


    // exibe mensagem referente ao processo na tela
    private void exibirMsgInformacaoProcesso(String msg) {
        // With no controller set, progress messages are simply dropped.
        if (controllerInformacaoDeProcesso == null) {
            return;
        }
        controllerInformacaoDeProcesso.atualizarInfoProcessoEnvio(msg);
    }


    private String obterMensagemLogInicioDaConsulta(String nomeArquivo) {
        return "Iniciada consulta SQL da tabela '" + nomeArquivo + "'.";
    }

    private String obterMensagemLogFimDaConsulta(String nomeArquivo) {
        return "Finalizada consulta SQL da tabela '" + nomeArquivo + "'.";
    }

    /**
     * Manual runs show the full error in a dialog; automatic runs log only the exception message.
     */
    private void manipularErro(Exception e, String nomeArquivo) {
        if (!processoAutomatico) {
            MyLogger.exibirErroCompletoNoDialog("Aconteceu um erro ao tentar executar o SQL do arquivo: " + nomeArquivo, e);
            return ;
        }

        MyLogger.exibirMensagemNoLog(String.format("Aconteceu um erro ao tentar executar o SQL do arquivo: %s! Erro:\n%s", nomeArquivo, e.getMessage()));
    }

    /**
     * Protected so subclasses can change it; escreverLinhasNoArquivo saves this value as the
     * last-search date and reads the saved date back to name the main file.
     */
    protected String obterTimeStamp() throws Throwable {
        return DateUtils.dateTimeToString(DateUtils.getNow());
    }



}
