/*
 * Holds every setting as a public static field shared across the process, next to final folder
 * paths and the option lists the screens show; Configuracao reads and writes the mutable fields.
 */
package br.com.fennofen.sincronizador.Negocio.Config;

import java.io.File;

/**
 * The live store of the configuration. LeitorArquivoConfigController copies the file into these
 * fields and EscritorArquivoConfigController writes them back, so each one starts with the value
 * the default file gives. Folders are relative to the working folder.
 */
public class Const {
    public static final String versaoSincronizador = "3.28";

    /**
     * UcCriarEstruturaDePastas checks this path to decide whether to write the default file.
     */
    public static final String DIR_CONFIGURACAO_PROPERTIES = "Configuracao" + File.separator + "Configuracao.properties";

    public static final String DIR_PASTA_ARQUIVOS_ENVIAR = "Arquivos" + File.separator + "Enviar";
    public static final String DIR_PASTA_ARQUIVOS_ENVIAR_TEMP = "Arquivos" + File.separator + "Enviar Temp";
    public static final String DIR_PASTA_ARQUIVOS_BUSCADOS = "Arquivos" + File.separator + "Buscados";
    public static final String DIR_PASTA_ARQUIVOS_BUSCADOS_TEMP = "Arquivos" + File.separator + "Buscados Temp";
    public static final String DIR_PASTA_ARQUIVOS_CONVERTIDOS = "Arquivos" + File.separator + "Convertidos";
    public static final String DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER = "Arquivos" + File.separator + "Enviados Demander";
    public static final String DIR_PASTA_ARQUIVOS_ENVIADOS_ERP = "Arquivos" + File.separator + "Enviados ERP";
    public static final String DIR_PASTA_ARQUIVOS_BAT_PRE_ENVIO = "Arquivos BAT" + File.separator + "Pre Envio";
    public static final String DIR_PASTA_ARQUIVOS_BAT_POS_BUSCA = "Arquivos BAT" + File.separator + "Pos Busca";
    public static final String DIR_PASTA_ARQUIVOS_ZIP = "Arquivos Zip";
    public static final String DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS = "Zip Extraidos";
    public static final String DIR_PASTA_ARQUIVOS_FILIAL = "Filial";
    public static final String DIR_PASTA_ARQUIVOS_INFO_COMPANY = "InfoCompany";

    // Order fixed by ConfiguracaoController.getTempoBuscaCombo.
    public static final String[] opcoes_timer_busca_padrao = {"1 minuto", "5 minutos", "15 minutos", "30 minutos", "1 hora", "2 horas", "6 horas"};
    /**
     * This list and the one above pair index by index with SEGUNDOS_ENVIO and SEGUNDOS_BUSCA in
     * Configuracao; a label added here without its seconds there gets the 3600 fallback.
     */
    public static final String[] opcoes_timer_envio_padrao = {"15 minutos", "30 minutos", "1 hora", "2 horas", "4 horas", "6 horas"};
    // One stored index serves the three lists, so they share a prefix.
    public static final String[] opcoes_ambiente_producao = {"Produção"};
    public static final String[] opcoes_ambientes_pro_homologa = {"Produção", "Homologação"};
    /**
     * obterDescricaoAmbienteDeTrabalho reads only this longest list.
     */
    public static final String[] opcoes_ambientes_por_maquina = {"Produção", "Homologação", "Desenvolvimento (esta máquina)"};

    public static final String[] sitesParaVerificarConexao = {"https://sistema.servico.example"};

    public static boolean exibirMaquinasEspecificas = false;
    public static String urlAtualizadorDeVersao;
    public static String urlNovaVersaoSincronizador;

    /**
     * Empty until the file gives one; isTokenDaEmpresaValido checks it.
     */
    public static String token = "";
    /**
     * Dates are kept as text in this layout; Configuracao stores and returns them unparsed.
     */
    public static String dataUltimoEnvioDemander = "2000-01-01 00:00:01";
    public static String dataUltimaBuscaDemander = "2000-01-01 00:00:01";
    public static String dataUltimoEnvioERP = "2000-01-01 00:00:01";
    public static String dataUltimaBuscaERP = "2000-01-01 00:00:01";
    /**
     * Default 3 means "2 horas" for sends and, on the next line, "30 minutos" (1800 seconds) for
     * searches.
     */
    public static int posIntervaloEnvio = 3;
    public static int posIntervaloBusca = 3;
    // 0: the index above is used.
    public static int tempoIntervaloBusca = 0;
    /**
     * 0 production, 1 homologation; host and Sentry lookups treat every other value as
     * development.
     */
    public static int posAmbienteDeTrabalho = 0;
    /**
     * When non-blank, replaces the driver class that posBancoDadosBusca would give.
     */
    public static String classNameDBBusca = "";
    /**
     * 0 is the first entry of Configuracao's database lists; 7 maps to an empty driver class.
     */
    public static int posBancoDadosBusca = 0;
    public static String stringConexaoDB = "";
    public static String usuarioBancoDadosBusca = "";
    public static String senhaBancoDadosBusca = "";
    /**
     * 1 has no description in obterDescricaoTipoLayoutIntegracao, which returns null for it.
     */
    public static int tipoLeiauteIntegracao = 1;
    /**
     * 0 is the default return to the ERP; 1 and 2 name other targets.
     */
    public static int tipoBancoRetornoDeDados = 0;
    public static int tempoDeEsperaDeConexaoComWebservice = 1200000;
    /**
     * Any other non-blank value makes precisaConverterArquivoBusca true.
     */
    public static String encodeArquivoDeBusca = "UTF-8";
    /**
     * Blank means unset; a direction's own host below wins over this single one.
     */
    public static String hostWebservicePersonalizadoUnico = "";
    public static String hostWebservicePersonalizadoBusca = "";
    public static String hostWebservicePersonalizadoEnvio = "";
    public static int linhasPorArquivo = 5000;
    /**
     * Only 1 turns on detailed logging.
     */
    public static int habilitarLogDetalhado = 0;
    public static int habilitarTryWithResources = 0;
    public static String dnsSentryProducao = "";
    public static String dnsSentryHomologacao = "";
    public static String dnsSentryDesenvolvimento = "";
    /**
     * Each DSN above takes effect only when its flag is true.
     */
    public static boolean temDNSSentryProducaoConfigurado = false;
    public static boolean temDNSSentryHomologacaoConfigurado = false;
    public static boolean temDNSSentryDesenvolvimentoConfigurado = false;
    public static boolean iniciarAutoAposUpdate = false;

    // Cleanup of old files (0 no, 1 yes) and the days each folder keeps.
    public static int habilitarRemocaoArquivosBuscados = 0;
    public static int habilitarRemocaoArquivosEnvDemander = 0;
    public static int habilitarRemocaoArquivosEnvERP = 0;
    public static int habilitarRemocaoArquivosDeLogs = 0;
    public static int habilitarRemocaoArquivosZip = 0;
    public static int diasHistoricoArquivosBuscados = 30;
    public static int diasHistoricoArquivosEnvDemander = 30;
    public static int diasHistoricoArquivosEnvERP = 30;
    public static int diasHistoricoArquivosDeLogs = 30;
    public static int diasHistoricoArquivosZip = 30;
    public static boolean salvarSenhasCriptografadas = false;
}
