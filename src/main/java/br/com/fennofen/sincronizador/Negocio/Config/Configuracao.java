/*
 * Gives the rest of the program one place to read and change settings kept in Const's static
 * fields, plus values derived from them: web service URLs from an override host or the
 * environment, search and send intervals in seconds, the database driver class and description,
 * and the Sentry DSN. newInstance loads the file and marks it loaded, while getInstance only hands
 * out the object. Static and instance getters touch the same Const fields. Some answers, such as
 * the socket port and the icon folder, are fixed in code rather than read from Const.
 */
package br.com.fennofen.sincronizador.Negocio.Config;

import br.com.fennofen.sincronizador.Negocio.Controllers.ArquivoConfigControllers.EscritorArquivoConfigController;
import br.com.fennofen.sincronizador.Negocio.Controllers.ArquivoConfigControllers.LeitorArquivoConfigController;
import br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils.ValidadorCampoToken;

/**
 * Singleton over Const. Each getter reads and each setter writes Const on every call, with no
 * copy, because some code sets Const directly. Setters change memory only; salvar() writes the file.
 */
public class Configuracao {

    /**
     * Used by obterHost only when no override host is set: environment position 0 picks this one,
     * 1 the next, any other value the local one.
     */
    private static final String HOST_PRODUCAO = "https://sistema.servico.example";
    private static final String HOST_HOMOLOGACAO = "https://homologacao.servico.example";
    private static final String HOST_DESENVOLVIMENTO = "http://localhost:8080";

    /**
     * Parallel arrays indexed by Const.posBancoDadosBusca; the last class entry is empty, so that
     * position resolves to no driver unless "classNameDB busca=" is set.
     */
    private static final String[] DESCRICOES_DB = {"Firebird", "Oracle", "MySQL", "PostgreSQL", "SQL Server", "MongoDB", "DBF", "Sankhya"};
    private static final String[] CLASSES_DB = {"org.firebirdsql.jdbc.FBDriver", "oracle.jdbc.OracleDriver", "com.mysql.cj.jdbc.Driver",
            "org.postgresql.Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "com.mongodb.client.MongoClients", "com.hxtt.sql.dbf.DBFDriver", ""};
    /**
     * Positions shared by both arrays; DB_SANKHYA is also compared to the raw position by
     * isERPSankhya.
     */
    private static final int DB_MONGODB = 5;
    private static final int DB_DBF = 6;
    private static final int DB_SANKHYA = 7;

    // Seconds for each option of Const.opcoes_timer_busca_padrao and opcoes_timer_envio_padrao.
    private static final int[] SEGUNDOS_BUSCA = {60, 300, 900, 1800, 3600, 7200, 21600};
    /**
     * Worked example for both lists: the default position 3 gives 1800 seconds for searches and
     * 7200 for sends.
     */
    private static final int[] SEGUNDOS_ENVIO = {900, 1800, 3600, 7200, 14400, 21600};

    /**
     * Created lazily by getInstance; it holds no state of its own, since every value lives in
     * Const.
     */
    private static Configuracao instance;
    /**
     * Kept apart from instance because getInstance runs before the file is read; set only after
     * the reader returns without throwing.
     */
    private static boolean criado = false;

    private Configuracao() {
    }

    /**
     * Touches no file: it is used before the configuration is loaded.
     */
    public static Configuracao getInstance() {
        if (instance == null)
            instance = new Configuracao();
        return instance;
    }

    /**
     * Loads the file into Const. On a first run the reader creates the folders and the default file.
     */
    public static Configuracao newInstance() throws Exception {
        // If the reader throws, criado stays false and the exception reaches the caller.
        new LeitorArquivoConfigController().executar();
        criado = true;
        return getInstance();
    }

    /**
     * True once the configuration file has been loaded.
     */
    public static boolean estaCriado() {
        return criado;
    }

    public void salvar() throws Exception {
        // Writes whatever Const holds at this moment, including values other code set directly.
        new EscritorArquivoConfigController().executar();
    }

    public static int getTempoDeConexaoComWebservice() {
        return Const.tempoDeEsperaDeConexaoComWebservice;
    }

    public static String getEncodeArquivoDeBusca() {
        return Const.encodeArquivoDeBusca;
    }

    public static boolean existeHostWebservicePersonalizadoUnico() {
        // Whitespace-only counts as unset, as vazio decides.
        return !vazio(Const.hostWebservicePersonalizadoUnico);
    }

    public static boolean existeHostWebservicePersonalizadoBuscaEnvio() {
        // Both must be set for true; one alone still applies to its own direction in obterHost.
        return !vazio(Const.hostWebservicePersonalizadoBusca) && !vazio(Const.hostWebservicePersonalizadoEnvio);
    }

    public static int getLinhasPorArquivo() {
        return Const.linhasPorArquivo;
    }

    public static boolean isHabilitarLogDetalhado() {
        // Only 1 enables; 0, 2 or a negative value all disable.
        return Const.habilitarLogDetalhado == 1;
    }

    public void salvarHabilitarLogDetalhado(int valor) {
        Const.habilitarLogDetalhado = valor;
    }

    /**
     * A query returning the database's current date and time in one column.
     */
    public static String getSqlDataHoraAtualDoBanco() {
        // Positions 0, 1 and 4 of DESCRICOES_DB get their own query; every other position,
        // out-of-range ones included, gets the standard form.
        switch (Const.posBancoDadosBusca) {
            case 0:
                return "SELECT CURRENT_TIMESTAMP FROM RDB$DATABASE";
            case 1:
                return "SELECT SYSDATE FROM DUAL";
            case 4:
                return "SELECT GETDATE()";
            default:
                return "SELECT CURRENT_TIMESTAMP";
        }
    }

    public String obterToken() {
        return Const.token;
    }

    public void salvarToken(String token) {
        Const.token = token;
    }

    public boolean isTokenDaEmpresaValido() {
        try {
            // Any exception from the validator, whatever its cause, means invalid; true only when
            // it returns normally.
            ValidadorCampoToken.validarPreenchimetoToken(Const.token);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String obterDataUltimaBuscaDemander() {
        return Const.dataUltimaBuscaDemander;
    }

    public void salvarDataUltimaBuscaDemander(String data) {
        Const.dataUltimaBuscaDemander = data;
    }

    public String obterDataUltimaBuscaERP() {
        return Const.dataUltimaBuscaERP;
    }

    public void salvarDataUltimaBuscaERP(String data) {
        Const.dataUltimaBuscaERP = data;
    }

    public void salvarDataUltimoEnvioDemander(String data) {
        Const.dataUltimoEnvioDemander = data;
    }

    public int obterIndexIntervaloEnvio() {
        return Const.posIntervaloEnvio;
    }

    public void salvarIndexIntervaloEnvio(int index) {
        Const.posIntervaloEnvio = index;
    }

    public int obterIndexIntervaloBusca() {
        return Const.posIntervaloBusca;
    }

    public void salvarIndexIntervaloBusca(int index) {
        Const.posIntervaloBusca = index;
    }

    public int obterTempoIntervaloBusca() {
        return Const.tempoIntervaloBusca;
    }

    public void salvarTempoIntervaloBusca(int segundos) {
        Const.tempoIntervaloBusca = segundos;
    }

    /**
     * Seconds between searches: the stored seconds when positive, else the stored option.
     */
    public int obterIntervaloDeCadaBusca() {
        // Example: tempoIntervaloBusca 90 returns 90 whatever the index; 0 with posIntervaloBusca
        // 3 returns 1800; 0 with index 9 returns the 3600 fallback.
        if (Const.tempoIntervaloBusca > 0)
            return Const.tempoIntervaloBusca;
        return segundosDaOpcao(SEGUNDOS_BUSCA, Const.posIntervaloBusca);
    }

    public int obterIntervaloDeCadaEnvio() {
        // The default index 3 yields 7200 seconds.
        return segundosDaOpcao(SEGUNDOS_ENVIO, Const.posIntervaloEnvio);
    }

    public int obterIndexAmbienteDeTrabalho() {
        return Const.posAmbienteDeTrabalho;
    }

    public void salvarIndexAmbienteDeTrabalho(int index) {
        Const.posAmbienteDeTrabalho = index;
    }

    public String obterDescricaoAmbienteDeTrabalho() {
        int pos = Const.posAmbienteDeTrabalho;
        // Example: -1 or 5 both show the first label.
        if (pos < 0 || pos >= Const.opcoes_ambientes_por_maquina.length)
            pos = 0;
        return Const.opcoes_ambientes_por_maquina[pos];
    }

    public boolean obterHabilitarAmbienteHomologacao() {
        return false;
    }

    public String getURLWebserviceDeEnvio() {
        return obterHost(Const.hostWebservicePersonalizadoEnvio) + "/ws/envio";
    }

    public String getURLWebserviceDeBusca() {
        return obterHost(Const.hostWebservicePersonalizadoBusca) + "/ws/busca";
    }

    /**
     * Part of the send: the send host applies.
     */
    public String obterHostAnaliseDeHash() {
        return obterHost(Const.hostWebservicePersonalizadoEnvio) + "/ws/analise-hash";
    }

    /**
     * No environment has an icon.
     */
    public String getDiretorioIconeAmbiente() {
        return "";
    }

    /**
     * The DSN of the selected environment: 0 production, 1 homologation, the others development.
     * "" when that one is not configured.
     */
    public String obterDNSSentry() {
        switch (Const.posAmbienteDeTrabalho) {
            case 0:
                // The flag is checked first, so a DSN string whose flag is false is ignored and
                // yields "".
                return Const.temDNSSentryProducaoConfigurado ? Const.dnsSentryProducao : "";
            case 1:
                return Const.temDNSSentryHomologacaoConfigurado ? Const.dnsSentryHomologacao : "";
            default:
                return Const.temDNSSentryDesenvolvimentoConfigurado ? Const.dnsSentryDesenvolvimento : "";
        }
    }

    public boolean isHabilitarCapturaErrosPeloSentry() {
        // Sentry capture follows the environment: changing posAmbienteDeTrabalho can turn it on or
        // off.
        return !obterDNSSentry().isEmpty();
    }

    public boolean existePortaSocketJavaConfigurada() {
        return false;
    }

    public int obterPortaSocketJava() {
        return 0;
    }

    public int obterTimeoutConexaoWS() {
        // Same field as the static getTempoDeConexaoComWebservice returns.
        return Const.tempoDeEsperaDeConexaoComWebservice;
    }

    public void salvarIndexBancoDeDadosBusca(int index) {
        Const.posBancoDadosBusca = index;
    }

    /**
     * A non-empty "classNameDB busca=" wins; otherwise the class of the database type. Never null.
     */
    public String obterClassNameParaDBConfigurado() {
        // The override is trimmed, so padding spaces in the file never reach callers.
        if (!vazio(Const.classNameDBBusca))
            return Const.classNameDBBusca.trim();
        int pos = Const.posBancoDadosBusca;
        // Example: position 2 gives CLASSES_DB[2]; position 7 or 12 gives "".
        return pos >= 0 && pos < CLASSES_DB.length ? CLASSES_DB[pos] : "";
    }

    public String obterDescricaoDoDBDeBusca() {
        int pos = Const.posBancoDadosBusca;
        return pos >= 0 && pos < DESCRICOES_DB.length ? DESCRICOES_DB[pos] : "";
    }

    public boolean isBancoMongoDB() {
        // Compares the resolved class, so an override naming the MongoDB class counts even when
        // the position points elsewhere.
        return obterClassNameParaDBConfigurado().equals(CLASSES_DB[DB_MONGODB]);
    }

    public boolean isBancoDBF() {
        return obterClassNameParaDBConfigurado().equals(CLASSES_DB[DB_DBF]);
    }

    public boolean isERPSankhya() {
        // Position only: a "classNameDB busca=" override leaves this answer unchanged.
        return Const.posBancoDadosBusca == DB_SANKHYA;
    }

    public String obterStringConexaoDBBusca() {
        return Const.stringConexaoDB;
    }

    public void salvarStringConexaoDBBusca(String url) {
        Const.stringConexaoDB = url;
    }

    public String obterUsuarioConexaoDBBusca() {
        return Const.usuarioBancoDadosBusca;
    }

    public void salvarUsuarioConexaoDBBusca(String usuario) {
        Const.usuarioBancoDadosBusca = usuario;
    }

    public String obterSenhaConexaoDBBusca() {
        return Const.senhaBancoDadosBusca;
    }

    public void salvarSenhaConexaoDBBusca(String senha) {
        Const.senhaBancoDadosBusca = senha;
    }

    public boolean temDadosDeConexaoComDB() {
        // Only the URL is checked; user and password may still be empty.
        return !vazio(Const.stringConexaoDB);
    }

    public boolean isSalvarSenhasCriptografadas() {
        return Const.salvarSenhasCriptografadas;
    }

    public void salvarSalvarSenhasCriptografadas(boolean valor) {
        Const.salvarSenhasCriptografadas = valor;
    }

    /**
     * 1 OM, 2 Olímpia, any other value the default return to the ERP.
     */
    public int obterTipoRetornoDados() {
        return Const.tipoBancoRetornoDeDados;
    }

    /**
     * null for the default return.
     */
    public String obterDescricaoTipoRetornoDeDados() {
        switch (Const.tipoBancoRetornoDeDados) {
            case 1:
                return "OM";
            case 2:
                return "Olímpia";
            default:
                return null;
        }
    }

    public int obterTipoLeiauteIntegracao() {
        return Const.tipoLeiauteIntegracao;
    }

    /**
     * null when no layout integration runs.
     */
    public String obterDescricaoTipoLayoutIntegracao() {
        // Three codes share one description; Const's default code 1 yields null.
        switch (Const.tipoLeiauteIntegracao) {
            case 5:
            case 8:
            case 9:
                return "Lógica";
            case 6:
                return "Delf";
            case 7:
                return "InfoCompany";
            case 13:
                return "InfoCompany por filial";
            default:
                return null;
        }
    }

    /**
     * The marker of a combo position, as JListUtils reads it: 0 always, 1 once a day, 2 never.
     */
    public String obterConfigExecutarComboQuando(int pos) {
        // Any position other than 1 and 2, including the combo's -1 for no selection, yields the
        // always marker.
        switch (pos) {
            case 1:
                return "ExecutarScriptUmaVezPorDia";
            case 2:
                return "ExecutarScriptNunca";
            default:
                return "ExecutarScriptSempre";
        }
    }

    /**
     * The fetched files are read as UTF-8; another encoding needs them rewritten.
     */
    public boolean precisaConverterArquivoBusca() {
        // Example: null, blank or "utf-8" give false; "ISO-8859-1" gives true.
        return !vazio(Const.encodeArquivoDeBusca) && !Const.encodeArquivoDeBusca.equalsIgnoreCase("UTF-8");
    }

    public String obterEncodeArquivoDeBusca() {
        return Const.encodeArquivoDeBusca;
    }

    public int obterMaximoLinhasPorArquivo() {
        return Const.linhasPorArquivo;
    }

    public void salvarMaximoLinhasPorArquivo(int linhas) {
        Const.linhasPorArquivo = linhas;
    }

    public boolean isHabilitarProcessoDeBusca() {
        return true;
    }

    public boolean isHabilitarIniciarProcessos() {
        return false;
    }

    public boolean isHabilitarIniciarProcessosAposUpdate() {
        return Const.iniciarAutoAposUpdate;
    }

    public void salvarHabilitarIniciarProcessosAposUpdate(int valor) {
        // Any value other than 1 stores false.
        Const.iniciarAutoAposUpdate = valor == 1;
    }

    public boolean isHabilitadoRemocaoArqPastaBuscados() {
        // Each cleanup flag enables only at exactly 1.
        return Const.habilitarRemocaoArquivosBuscados == 1;
    }

    public boolean isHabilitadoRemocaoArqPastaEnvDemander() {
        return Const.habilitarRemocaoArquivosEnvDemander == 1;
    }

    public boolean isHabilitadoRemocaoArqPastaEnvErp() {
        return Const.habilitarRemocaoArquivosEnvERP == 1;
    }

    public boolean isHabilitadoRemocaoArqPastaLogs() {
        return Const.habilitarRemocaoArquivosDeLogs == 1;
    }

    public boolean isHabilitadoRemocaoArqPastaZip() {
        return Const.habilitarRemocaoArquivosZip == 1;
    }

    public void salvarHabilitarRemocaoArquivosBuscados(int valor) {
        Const.habilitarRemocaoArquivosBuscados = valor;
    }

    public void salvarHabilitarRemocaoArquivosEnvDemander(int valor) {
        Const.habilitarRemocaoArquivosEnvDemander = valor;
    }

    public void salvarHabilitarRemocaoArquivosEnvERP(int valor) {
        Const.habilitarRemocaoArquivosEnvERP = valor;
    }

    public void salvarHabilitarRemocaoArquivosDeLogs(int valor) {
        Const.habilitarRemocaoArquivosDeLogs = valor;
    }

    public void salvarHabilitarRemocaoArquivosZip(int valor) {
        Const.habilitarRemocaoArquivosZip = valor;
    }

    public int obterDiasHistoricoArquivosBuscados() {
        return Const.diasHistoricoArquivosBuscados;
    }

    public int obterDiasHistoricoArquivosEnvDemander() {
        return Const.diasHistoricoArquivosEnvDemander;
    }

    public int obterDiasHistoricoArquivosEnvERP() {
        return Const.diasHistoricoArquivosEnvERP;
    }

    public int obterDiasHistoricoArquivosDeLogs() {
        return Const.diasHistoricoArquivosDeLogs;
    }

    public int obterDiasHistoricoArquivosZip() {
        return Const.diasHistoricoArquivosZip;
    }

    public void salvarDiasHistoricoArquivosBuscados(int dias) {
        Const.diasHistoricoArquivosBuscados = dias;
    }

    public void salvarDiasHistoricoArquivosEnvDemander(int dias) {
        Const.diasHistoricoArquivosEnvDemander = dias;
    }

    public void salvarDiasHistoricoArquivosEnvERP(int dias) {
        Const.diasHistoricoArquivosEnvERP = dias;
    }

    public void salvarDiasHistoricoArquivosDeLogs(int dias) {
        Const.diasHistoricoArquivosDeLogs = dias;
    }

    public void salvarDiasHistoricoArquivosZip(int dias) {
        Const.diasHistoricoArquivosZip = dias;
    }

    /**
     * The host of the selected environment, unless "Host busca="/"Host envio=" (the one given) or
     * "Host=" (both) replaces it.
     */
    private static String obterHost(String hostPersonalizado) {
        // Order: the per-direction override, then "Host=", then the environment; each override is
        // trimmed.
        if (!vazio(hostPersonalizado))
            return hostPersonalizado.trim();
        if (!vazio(Const.hostWebservicePersonalizadoUnico))
            return Const.hostWebservicePersonalizadoUnico.trim();
        // Example: position 0 gives production, 1 homologation, 2 or -1 the local development
        // host.
        switch (Const.posAmbienteDeTrabalho) {
            case 0:
                return HOST_PRODUCAO;
            case 1:
                return HOST_HOMOLOGACAO;
            default:
                return HOST_DESENVOLVIMENTO;
        }
    }

    private static int segundosDaOpcao(int[] segundos, int pos) {
        // Negative or past-the-end positions fall back to 3600 seconds.
        return pos >= 0 && pos < segundos.length ? segundos[pos] : 3600;
    }

    private static boolean vazio(String valor) {
        // null and strings of only whitespace both count as empty.
        return valor == null || valor.trim().isEmpty();
    }
}
