/*
 * Loads the settings file into the static Const fields. executar first makes sure the file exists,
 * creating the initial folders and default settings through CriacaoEstruturaInicialController when
 * it does not. It then reads all lines with LeitorTxt, trims each one, stores it in the field
 * linha and runs every verificar method on it. Each method compares linha with its own key
 * prefixes and, on a match, parses the text after the key into the matching Const field, so keys
 * that never appear leave their fields untouched. Parse failures are ignored by some keys,
 * replaced by a default in others, and in the rest they propagate out of executar and stop the
 * remaining lines from being read.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers.ArquivoConfigControllers;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.Negocio.Controllers.CriacaoEstruturaInicialController;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeitorArquivoConfigController {
    /**
     * Holds the current trimmed line that every helper reads. The loop in executar sets it before
     * any helper runs, so the helpers only make sense when called from inside that loop.
     */
    private String linha;

    public void executar() throws Exception {

        List<String> lista = new ArrayList<>();
        File arquivoConfiguracao = new File(Const.DIR_CONFIGURACAO_PROPERTIES);
        // When the file is missing, the folder structure and the default settings are created
        // before the read below.
        if (!arquivoConfiguracao.exists()) {
            new CriacaoEstruturaInicialController().executar(true);
        }

        lista = new LeitorTxt().setArquivo(arquivoConfiguracao).executar();


        // Every helper sees every line, so the order of lines in the file does not matter, and if
        // a key appears twice the later line wins.
        for (String linha : lista) {

            // Trimming lets a key with leading spaces still match startsWith and removes trailing
            // spaces from values. For example, the default line "classNameDB busca= " becomes
            // "classNameDB busca=" and yields an empty class name.
            this.linha = linha.trim();
            // A line that matches no key, such as a "#" note, passes through all helpers without
            // effect.
            verificarLinhaToken();
            verificarLinhaTimers();
            verificarLinhaAmbienteDeTrabalho();
            verificarLinhaBancoDeBusca();
            verificarLinhaDatas();
            verificarLinhaClassNameDB();
            verificarTipoLeiauteIntegracao();
            verificarTipoRetornoDeDados();
            verificaLinhaTempoEsperaConexaoWebservice();
            verificaLinhaEncode();
            verificarHostWebservice();
            verificarLinhasPorArquivo();
            verificarHabilitarLogDetalhado();
            verificarHabilitarTryWithResources();
            verificarDNSSentry();
            verificarLinhaProcessosAuto();
            verificarRemocaoArquivosAntigos();
        }

    }

    private void verificarLinhaProcessosAuto(){
         // The value is read only when something follows the key. "1" gives true and any other
         // integer gives false, while non-numeric text is ignored and the previous value stays.
         if (verificarSeContemAConstanteENaoEstaVazia("Precisa iniciar processos apos update=")){
             try {
                 Const.iniciarAutoAposUpdate= Integer.parseInt(linha.substring("Precisa iniciar processos apos update=".length()).trim()) == 1;
             }catch (Exception e){

             }
         }
    }

    /**
     * An empty value leaves both the address and its configured flag as they were. A non-empty
     * value sets the address and marks it configured, and nothing here ever clears a flag.
     */
    private void verificarDNSSentry(){
        if (verificarSeContemAConstanteENaoEstaVazia("DNS Sentry producao=")) {
            try {
                Const.dnsSentryProducao = linha.substring("DNS Sentry producao=".length()).trim();
                Const.temDNSSentryProducaoConfigurado = true;
            } catch (Exception e) {

            }
        }
        if (verificarSeContemAConstanteENaoEstaVazia("DNS Sentry homologacao=")) {
            try {
                Const.dnsSentryHomologacao = linha.substring("DNS Sentry homologacao=".length()).trim();
                Const.temDNSSentryHomologacaoConfigurado = true;
            } catch (Exception e) {

            }
        }
        if (verificarSeContemAConstanteENaoEstaVazia("DNS Sentry desenvolvimento=")) {
            try {
                Const.dnsSentryDesenvolvimento = linha.substring("DNS Sentry desenvolvimento=".length()).trim();
                Const.temDNSSentryDesenvolvimentoConfigurado = true;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Any value that does not parse, including an empty one, resets the option to 0.
     */
    private void verificarHabilitarTryWithResources(){
        if (verificarSeContemAConstante("Habilitar try with Resources=")) {
            try {
                Const.habilitarTryWithResources = Integer.parseInt(linha.substring("Habilitar try with Resources=".length()).trim());
            } catch (Exception e) {
                Const.habilitarTryWithResources = 0;
            }
        }
    }

    private void verificarHabilitarLogDetalhado(){
        if (verificarSeContemAConstante("Habilitar log detalhado (0 para nao ou 1 para sim)=")) {
            try {
                Const.habilitarLogDetalhado = Integer.parseInt(linha.substring("Habilitar log detalhado (0 para nao ou 1 para sim)=".length()).trim());
            } catch (Exception e) {
                Const.habilitarLogDetalhado = 0;
            }
        }
    }

    /**
     * The value is not trimmed, so "Linhas por arquivo= 200" fails to parse because of the space
     * and falls back to 5000.
     */
    private void verificarLinhasPorArquivo(){
        if (verificarSeContemAConstante("Linhas por arquivo=")) {
            try {
                Const.linhasPorArquivo = Integer.parseInt(linha.substring("Linhas por arquivo=".length()));
            } catch (Exception e) {
                Const.linhasPorArquivo = 5000;
            }
        }
    }


    /**
     * "Host=" does not match the "Host busca=" or "Host envio=" lines, because in those the
     * character after "Host" is a space, so the three keys stay distinct. Values are stored as
     * written, even when empty.
     */
    private void verificarHostWebservice(){
        if (verificarSeContemAConstante("Host=")) {
            Const.hostWebservicePersonalizadoUnico = linha.substring("Host=".length());
        }
        if (verificarSeContemAConstante("Host busca=")) {
            Const.hostWebservicePersonalizadoBusca = linha.substring("Host busca=".length());
        }
        if (verificarSeContemAConstante("Host envio=")) {
            Const.hostWebservicePersonalizadoEnvio = linha.substring("Host envio=".length());
        }

    }

    /**
     * There is no fallback here: an empty or non-numeric value throws NumberFormatException out of
     * executar, and the lines after it are not read.
     */
    private void verificarTipoRetornoDeDados(){
        if (verificarSeContemAConstante("Tipo de retorno de dados="))
            Const.tipoBancoRetornoDeDados = Integer.parseInt(linha.substring("Tipo de retorno de dados=".length()));
    }

    /**
     * This uses the same unguarded parse, so a non-numeric layout type also ends the read.
     */
    private void verificarTipoLeiauteIntegracao(){
        if (verificarSeContemAConstante("Tipo leiaute integracao="))
            Const.tipoLeiauteIntegracao = Integer.parseInt(linha.substring("Tipo leiaute integracao=".length()));
    }

    private void verificarLinhaClassNameDB(){
        if (verificarSeContemAConstante("classNameDB busca="))
            Const.classNameDBBusca = linha.substring("classNameDB busca=".length());
    }

    /**
     * The dates are kept as raw text, and no format is checked here.
     */
    private void verificarLinhaDatas(){
        if (verificarSeContemAConstante("Data do ultimo envio no DEMANDER="))
            Const.dataUltimoEnvioDemander = linha.substring("Data do ultimo envio no DEMANDER=".length());
        if (verificarSeContemAConstante("Data da ultima busca no DEMANDER="))
            Const.dataUltimaBuscaDemander = linha.substring("Data da ultima busca no DEMANDER=".length());
        if (verificarSeContemAConstante("Data do ultimo envio no ERP="))
            Const.dataUltimoEnvioERP = linha.substring("Data do ultimo envio no ERP=".length());
        if (verificarSeContemAConstante("Data da ultima busca no ERP="))
            Const.dataUltimaBuscaERP = linha.substring("Data da ultima busca no ERP=".length());
    }

    /**
     * The database position is an unguarded integer parse that can end the read like the others.
     * The user, password and URL are stored as raw text, possibly empty.
     */
    private void verificarLinhaBancoDeBusca(){
        if (verificarSeContemAConstante("Banco de dados de busca="))
            Const.posBancoDadosBusca = Integer.parseInt(linha.substring("Banco de dados de busca=".length()));
        if (verificarSeContemAConstante("Usuario do banco de busca="))
            Const.usuarioBancoDadosBusca = linha.substring("Usuario do banco de busca=".length());
        if (verificarSeContemAConstante("Senha do banco de busca="))
            Const.senhaBancoDadosBusca = linha.substring("Senha do banco de busca=".length());
        if (verificarSeContemAConstante("Url do banco de busca="))
            Const.stringConexaoDB = linha.substring("Url do banco de busca=".length());
    }

    private void verificarLinhaAmbienteDeTrabalho(){
        if (verificarSeContemAConstante("Posicao Ambiente de trabalho="))
            Const.posAmbienteDeTrabalho = Integer.parseInt(linha.substring("Posicao Ambiente de trabalho=".length()));
    }

    /**
     * "Intervalo de cada busca=" and "Intervalo de cada busca em seg=" do not collide, because the
     * shorter key needs "=" right after "busca". All three values are parsed without a fallback.
     */
    private void verificarLinhaTimers(){
        if (verificarSeContemAConstante("Intervalo de cada envio="))
            Const.posIntervaloEnvio = Integer.parseInt(linha.substring("Intervalo de cada envio=".length()));
        if (verificarSeContemAConstante("Intervalo de cada busca="))
            Const.posIntervaloBusca = Integer.parseInt(linha.substring("Intervalo de cada busca=".length()));
        if (verificarSeContemAConstante("Intervalo de cada busca em seg="))
            Const.tempoIntervaloBusca = Integer.parseInt(linha.substring("Intervalo de cada busca em seg=".length()));
    }

    /**
     * Cleanup of old files per folder: on/off (1/0) and the days kept.
     */
    private void verificarRemocaoArquivosAntigos(){
        // Each call returns the field's current value unless this line holds that key, so at most
        // one field changes per line.
        Const.habilitarRemocaoArquivosBuscados = lerNumero("Remover arquivos buscados antigos (0 para nao ou 1 para sim)=", Const.habilitarRemocaoArquivosBuscados);
        Const.diasHistoricoArquivosBuscados = lerNumero("Dias de historico dos arquivos buscados=", Const.diasHistoricoArquivosBuscados);
        Const.habilitarRemocaoArquivosEnvDemander = lerNumero("Remover arquivos enviados ao DEMANDER antigos (0 para nao ou 1 para sim)=", Const.habilitarRemocaoArquivosEnvDemander);
        Const.diasHistoricoArquivosEnvDemander = lerNumero("Dias de historico dos arquivos enviados ao DEMANDER=", Const.diasHistoricoArquivosEnvDemander);
        Const.habilitarRemocaoArquivosEnvERP = lerNumero("Remover arquivos enviados ao ERP antigos (0 para nao ou 1 para sim)=", Const.habilitarRemocaoArquivosEnvERP);
        Const.diasHistoricoArquivosEnvERP = lerNumero("Dias de historico dos arquivos enviados ao ERP=", Const.diasHistoricoArquivosEnvERP);
        Const.habilitarRemocaoArquivosDeLogs = lerNumero("Remover arquivos de log antigos (0 para nao ou 1 para sim)=", Const.habilitarRemocaoArquivosDeLogs);
        Const.diasHistoricoArquivosDeLogs = lerNumero("Dias de historico dos arquivos de log=", Const.diasHistoricoArquivosDeLogs);
        Const.habilitarRemocaoArquivosZip = lerNumero("Remover arquivos zip antigos (0 para nao ou 1 para sim)=", Const.habilitarRemocaoArquivosZip);
        Const.diasHistoricoArquivosZip = lerNumero("Dias de historico dos arquivos zip=", Const.diasHistoricoArquivosZip);
        // The guard is needed because lerNumero gets 0 as its fallback here. Without it, every
        // other line would return 0 and reset the flag to false.
        if (verificarSeContemAConstante("Salvar senhas criptografadas (0 para nao ou 1 para sim)="))
            Const.salvarSenhasCriptografadas = lerNumero("Salvar senhas criptografadas (0 para nao ou 1 para sim)=", 0) == 1;
    }

    /**
     * The number after the key, or valorAtual when the line holds another key.
     */
    private int lerNumero(String constante, int valorAtual) {
        // Unlike most helpers this one trims the value, but a non-numeric or empty value still
        // throws and ends the read.
        if (!verificarSeContemAConstante(constante))
            return valorAtual;
        return Integer.parseInt(linha.substring(constante.length()).trim());
    }

    /**
     * The token is stored exactly as written after the key, including any space that follows "=".
     */
    private void verificarLinhaToken() {
        if (verificarSeContemAConstante("Token da empresa="))
            Const.token = linha.substring("Token da empresa=".length());
    }

    /**
     * This is a case-sensitive prefix test on the already trimmed line.
     */
    private boolean verificarSeContemAConstante(String constante) {
        return linha.startsWith(constante);
    }

    /**
     * Because linha is already trimmed, a key followed only by spaces counts as empty.
     */
    private boolean verificarSeContemAConstanteENaoEstaVazia(String constante) {
        return linha.startsWith(constante) && linha.substring(constante.length()).length() > 0;
    }

    /**
     * A non-numeric value is ignored, and the previous timeout is kept.
     */
    private void verificaLinhaTempoEsperaConexaoWebservice() {
        if (verificarSeContemAConstante("Tempo de espera na conexao com webservice (milis)=")) {
            try {
                Const.tempoDeEsperaDeConexaoComWebservice = Integer.parseInt(linha.substring("Tempo de espera na conexao com webservice (milis)=".length()));
            } catch (Exception e) {

            }
        }

    }

    /**
     * An empty value falls back to UTF-8. Otherwise the text after the key is used, untrimmed, as
     * the encoding name.
     */
    private void verificaLinhaEncode() {
        if (verificarSeContemAConstante("Codificacao do arquivo buscado=")) {
            if (linha.substring("Codificacao do arquivo buscado=".length()).isEmpty())
                Const.encodeArquivoDeBusca="UTF-8";
            else
                Const.encodeArquivoDeBusca = linha.substring("Codificacao do arquivo buscado=".length());
        }
    }

    
    /**
     * Maps a spinner position to seconds. Position 4 and any unlisted position fall to the
     * default, so position 4 returns 3600, the same as position 2.
     */
    private int obterSegundosPosSpinner(int posicao) {
        switch (posicao) {
            case 0: { //15 min
                return 900;
            }
            case 1: { //30 min
                return 1800;
            }
            case 2: { //1 hora
                return 3600;
            }
            case 3: { //2 horas
                return 7200;
            }
            case 5: { //6 horas
                return 21600;
            }
            default: {
                return 3600;
            }
        }
    }

}
