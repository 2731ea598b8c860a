/*
 * Rebuilds the settings file from the values currently held in the static Const fields and a few
 * Configuracao getters. obterListaDeConfiguracoes turns each setting into a "key=value" line, and
 * executar hands that list to Escritor, which writes it under the name Configuracao, extension
 * properties, in the Configuracao directory. Each key text must match exactly the prefix that
 * LeitorArquivoConfigController tests with startsWith, or the value is not picked up on the next
 * read.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers.ArquivoConfigControllers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;

import java.util.ArrayList;
import java.util.List;

public class EscritorArquivoConfigController {
    /**
     * This asks Escritor to overwrite through sobrescreverConteudo, unlike the first-run writer in
     * CriacaoEstruturaInicialController, which calls semSobrescreverConteudo.
     */
    public void executar() throws Exception {

        new Escritor().comNomeArquivo("Configuracao").naExtensao("properties").noDiretorio("Configuracao").comConteudo(obterListaDeConfiguracoes()).sobrescreverConteudo().gravar();
    }


    /**
     * The reader tests every line against every key, so the order here only affects readability.
     * Values are joined by string concatenation, so a null field is written as the text "null".
     */
    private List<String> obterListaDeConfiguracoes() {
        List<String> lista = new ArrayList<>();
        lista.add("Token da empresa=" + Const.token);
        lista.add("Data do ultimo envio no DEMANDER=" + Const.dataUltimoEnvioDemander);
        lista.add("Data da ultima busca no DEMANDER=" + Const.dataUltimaBuscaDemander);
        lista.add("Data do ultimo envio no ERP=" + Const.dataUltimoEnvioERP);
        lista.add("Data da ultima busca no ERP=" + Const.dataUltimaBuscaERP);
        lista.add("Intervalo de cada envio=" + Const.posIntervaloEnvio);
        lista.add("Intervalo de cada busca=" + Const.posIntervaloBusca);
        lista.add("Intervalo de cada busca em seg="+Const.tempoIntervaloBusca);
        lista.add("Posicao Ambiente de trabalho=" + Const.posAmbienteDeTrabalho);
        lista.add("classNameDB busca=" + Const.classNameDBBusca);
        lista.add("Banco de dados de busca=" + Const.posBancoDadosBusca);
        lista.add("Url do banco de busca=" + Const.stringConexaoDB);
        lista.add("Usuario do banco de busca=" + Const.usuarioBancoDadosBusca);
        lista.add("Senha do banco de busca=" + Const.senhaBancoDadosBusca);
        lista.add("Tipo leiaute integracao="+Const.tipoLeiauteIntegracao);
        lista.add("Tipo de retorno de dados="+Const.tipoBancoRetornoDeDados);
        lista.add("Tempo de espera na conexao com webservice (milis)="+ Configuracao.getTempoDeConexaoComWebservice());
        lista.add("Codificacao do arquivo buscado="+Configuracao.getEncodeArquivoDeBusca());
        // The single host line and the separate fetch and send host lines are written only when
        // Configuracao reports them as set. An unset host therefore produces no key, and the
        // reader leaves its Const field unchanged.
        if (Configuracao.existeHostWebservicePersonalizadoUnico())
            lista.add("Host="+ Const.hostWebservicePersonalizadoUnico);
        if (Configuracao.existeHostWebservicePersonalizadoBuscaEnvio()) {
            lista.add("Host busca="+ Const.hostWebservicePersonalizadoBusca);
            lista.add("Host envio="+ Const.hostWebservicePersonalizadoEnvio);
        }
        lista.add("Linhas por arquivo="+ Configuracao.getLinhasPorArquivo());
        lista.add("Habilitar log detalhado (0 para nao ou 1 para sim)="+Const.habilitarLogDetalhado);
        // Lines starting with "#" match no key the reader tests, so they serve only as notes for
        // someone editing the file by hand.
        lista.add("# Para versões do JAVA 7 ou superior pode ser habilitado o try-with-resouces. https://docs.oracle.com/javase/tutorial/essential/exceptions/tryResourceClose.html");
        lista.add("Habilitar try with Resources="+ Const.habilitarTryWithResources);
        lista.add("Remover arquivos buscados antigos (0 para nao ou 1 para sim)="+Const.habilitarRemocaoArquivosBuscados);
        lista.add("Dias de historico dos arquivos buscados="+Const.diasHistoricoArquivosBuscados);
        lista.add("Remover arquivos enviados ao DEMANDER antigos (0 para nao ou 1 para sim)="+Const.habilitarRemocaoArquivosEnvDemander);
        lista.add("Dias de historico dos arquivos enviados ao DEMANDER="+Const.diasHistoricoArquivosEnvDemander);
        lista.add("Remover arquivos enviados ao ERP antigos (0 para nao ou 1 para sim)="+Const.habilitarRemocaoArquivosEnvERP);
        lista.add("Dias de historico dos arquivos enviados ao ERP="+Const.diasHistoricoArquivosEnvERP);
        lista.add("Remover arquivos de log antigos (0 para nao ou 1 para sim)="+Const.habilitarRemocaoArquivosDeLogs);
        lista.add("Dias de historico dos arquivos de log="+Const.diasHistoricoArquivosDeLogs);
        lista.add("Remover arquivos zip antigos (0 para nao ou 1 para sim)="+Const.habilitarRemocaoArquivosZip);
        lista.add("Dias de historico dos arquivos zip="+Const.diasHistoricoArquivosZip);
        // The boolean is written as 1 or 0 because the reader parses an integer and treats only 1
        // as true.
        lista.add("Salvar senhas criptografadas (0 para nao ou 1 para sim)="+(Const.salvarSenhasCriptografadas? 1 :0));
        // Each Sentry DNS line is written only when its flag is set. The reader sets that flag
        // only when a non-empty value follows the key, so an empty address is never written back.
        if (Const.temDNSSentryProducaoConfigurado){
            lista.add("# Todos erros que acontecem quando o ambiente estiver apontado para produção são enviados para este DNS.");
            lista.add("DNS Sentry producao="+Const.dnsSentryProducao);
        }
        if (Const.temDNSSentryHomologacaoConfigurado){
            lista.add("# Todos erros que acontecem quando o ambiente estiver apontado para homologacao são enviados para este DNS.");
            lista.add("DNS Sentry homologacao="+Const.dnsSentryHomologacao);
        }
        if (Const.temDNSSentryDesenvolvimentoConfigurado){
            lista.add("# Todos erros que acontecem quando o ambiente estiver apontado para desenvolvimento são enviados para este DNS.");
            lista.add("DNS Sentry desenvolvimento="+Const.dnsSentryDesenvolvimento);
        }
        // This line is written only when the flag is true, so its value is always 1. When the flag
        // is false the key is absent, and the reader keeps whatever value iniciarAutoAposUpdate
        // already holds.
        if (Const.iniciarAutoAposUpdate){
            lista.add("# Identifica que o fluxo automático estava ligado quando aconteceu o update de versão.");
            lista.add("Precisa iniciar processos apos update="+(Const.iniciarAutoAposUpdate? 1 :0));
        }
        return lista;
    }


}
