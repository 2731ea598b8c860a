/*
 * Picks the search-file builder for the configured data source, forwards the four caller settings
 * to it, and calls its executar. The configuration checks run in a fixed order: Sankhya ERP, then
 * MongoDB, then DBF, otherwise a SQL database. The first matching flag wins, so only one builder
 * runs per call. The SQL path also requires connection data and builds its builder inside the
 * Database.conectar callback, handing it the Statement it receives.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Aplicacao.UI.ControladorInformacaoDeProcesso;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya.ConstrutorArquivoBuscaSankhya;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.ConstrutorArquivoBuscaMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedStatement;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.sql.Statement;

public class CtrlGeracaoArquivoBusca {

    /**
     * These four values are held until executar and passed unchanged to whichever builder is
     * chosen.
     */
    private boolean processoAutomatico;

    private String descricaoDoArquivo;

    private boolean geracaoManual;

    private ControladorInformacaoDeProcesso controllerInformacaoDeProcesso;





    public CtrlGeracaoArquivoBusca setProcessoAutomatico(boolean processoAutomatico) {
        this.processoAutomatico = processoAutomatico;
        return this;
    }

    public CtrlGeracaoArquivoBusca setDescricaoDoArquivo(String descricaoDoArquivo) {
        this.descricaoDoArquivo = descricaoDoArquivo;
        return this;
    }

    public CtrlGeracaoArquivoBusca setGeracaoManual(boolean geracaoManual) {
        this.geracaoManual = geracaoManual;
        return this;
    }

    public CtrlGeracaoArquivoBusca setControllerInformacaoDeProcesso(ControladorInformacaoDeProcesso controllerInformacaoDeProcesso) {
        this.controllerInformacaoDeProcesso = controllerInformacaoDeProcesso;
        return this;
    }

    public void executar() throws Throwable {

        // ERP Sankhya usa seu próprio construtor de busca
        if (Configuracao.getInstance().isERPSankhya()) {
            buscarParaERPSankhya();
            return;
        }

        // MongoDB usa seu próprio construtor de busca
        if (Configuracao.getInstance().isBancoMongoDB()) {
            buscarParaMongoDB();
            return;
        }

        // DBF usa seu próprio construtor de busca
        if (Configuracao.getInstance().isBancoDBF()) {
            buscarParaDBF();
            return;
        }

        // recupera dados de um banco SQL
        buscarParaBancoSQL();

    }



    private void buscarParaMongoDB() throws Throwable {
        new ConstrutorArquivoBuscaMongoDB()
                .setDescricaoDoArquivo(descricaoDoArquivo)
                .setGeracaoManual(geracaoManual)
                .setControllerInformacaoDeProcesso(controllerInformacaoDeProcesso)
                .setProcessoAutomatico(processoAutomatico)
                .executar();
    }




    private void buscarParaDBF() throws Throwable {
        new ConstrutorArquivoBuscaDBF()
                .setDescricaoDoArquivo(descricaoDoArquivo)
                .setGeracaoManual(geracaoManual)
                .setControllerInformacaoDeProcesso(controllerInformacaoDeProcesso)
                .setProcessoAutomatico(processoAutomatico)
                .executar();
    }




    private void buscarParaERPSankhya() throws Throwable {
        new ConstrutorArquivoBuscaSankhya()
            .setDescricaoDoArquivo(descricaoDoArquivo)
            .setGeracaoManual(geracaoManual)
            .setControllerInformacaoDeProcesso(controllerInformacaoDeProcesso)
            .setProcessoAutomatico(processoAutomatico)
            .executar();
    }





    private void buscarParaBancoSQL() throws Throwable {

        // Without connection data the method returns silently, so nothing is generated or
        // reported.
        if (!Configuracao.getInstance().temDadosDeConexaoComDB()) {
            return;
        }

        Database.conectar(new OnNeedStatement() {
            @Override
            public void conectado(Statement statement) throws Throwable {
                // The builder needs the Statement that only this callback provides, so it is
                // created and run inside conectado rather than after conectar returns.
                new ConstrutorArquivoBuscaSQL()
                        .setStatement(statement)
                        .setDescricaoDoArquivo(descricaoDoArquivo)
                        .setGeracaoManual(geracaoManual)
                        .setControllerInformacaoDeProcesso(controllerInformacaoDeProcesso)
                        .setProcessoAutomatico(processoAutomatico)
                        .executar();
            }

            @Override
            public void error(Throwable e) {
                // Errors passed to this callback are logged with an empty message and not
                // rethrown.
                MyLogger.exibirErroCompletoNoLog("", e);
            }
        });

    }

}
