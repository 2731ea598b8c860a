/*
 * Resolves the application's working folders under the process's working directory, creating each
 * one with mkdirs when it is missing and then returning its path. Every getter builds on
 * obterDiretorioPadrao, so launching from another directory moves all the folders. The result of
 * mkdirs is not checked, so a path is returned even if the folder could not be created. Some
 * getters are instance methods and need a Diretorio object, and some return getAbsolutePath while
 * others return the joined string.
 */
package br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Const;

import java.io.File;

public class Diretorio {

    /**
     * Also creates the DIR_PASTA_ARQUIVOS_ENVIAR_TEMP folder, so one call prepares both send
     * folders, though only the send path is returned.
     */
    public static String obterDiretorioPadraoPastaEnviar() {
        File pastaArquivosEnviar = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIAR);

        if(!pastaArquivosEnviar.exists())
            pastaArquivosEnviar.mkdirs();

        File pastaEnviarTemp = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIAR_TEMP);

        if(!pastaEnviarTemp.exists())
            pastaEnviarTemp.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIAR;
    }

    /**
     * Creates the same two folders as obterDiretorioPadraoPastaEnviar but returns the temp path.
     */
    public String obterDiretorioPadraoPastaTemp() {
        File pastaArquivosEnviar = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIAR);

        if(!pastaArquivosEnviar.exists())
            pastaArquivosEnviar.mkdirs();

        File pastaEnviarTemp = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIAR_TEMP);

        if(!pastaEnviarTemp.exists())
            pastaEnviarTemp.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIAR_TEMP;
    }

    public static String obterDiretorioPadraoPastaBuscados() {
        File pastaArquivosBuscados = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BUSCADOS);

        if(!pastaArquivosBuscados.exists())
            pastaArquivosBuscados.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BUSCADOS;
    }

    /**
     * Creates only the extraction folder; the ZIP folder itself comes from
     * obterDiretorioPadraoPastaArquivosZip.
     */
    public static String obterDiretorioPadraoPastaZipExtraidos() {
        File pastaArquivosExtraidos = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS);

        if(!pastaArquivosExtraidos.exists())
            pastaArquivosExtraidos.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS;
    }

    /**
     * Returns getAbsolutePath rather than the joined string, unlike the static getter for the same
     * base folder.
     */
    public String obterDiretorioPadraoPastaBuscadosTemp() {
        File pastaArquivosBuscadosTemp = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BUSCADOS_TEMP);
        if(!pastaArquivosBuscadosTemp.exists())
            pastaArquivosBuscadosTemp.mkdirs();

        return pastaArquivosBuscadosTemp.getAbsolutePath();
    }

    public static String obterDiretorioPadraoPastaLogs() {
        // "Log" is a literal name, not a Const entry.
        File pastaLogs = new File(obterDiretorioPadrao() + File.separatorChar + "Log");
        if(!pastaLogs.exists())
            pastaLogs.mkdirs();

        return pastaLogs.getAbsolutePath();
    }

    public static String obterDiretorioPadraoPastaArquivosZip() {
        File pastaArquivosZip = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ZIP);
        if (!pastaArquivosZip.exists())
            pastaArquivosZip.mkdirs();

        return pastaArquivosZip.getAbsolutePath();
    }

    /**
     * Instance method that returns the joined string, not getAbsolutePath.
     */
    public String obterDiretorioPadraoPastaConvertidos() {
        File pastaArquivosConvertidos = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_CONVERTIDOS);
        if(!pastaArquivosConvertidos.exists())
            pastaArquivosConvertidos.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_CONVERTIDOS;
    }

    /**
     * This getter and the next one differ only in the Const entry they use.
     */
    public static String obterDiretorioPadraoPastaEnviadosDemander() {
        File pastaArquivosEnviados = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER);
        if(!pastaArquivosEnviados.exists())
            pastaArquivosEnviados.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER;
    }

    public static String obterDiretorioPadraoPastaEnviadosERP() {
        File pastaArquivosEnviados = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP);
        if(!pastaArquivosEnviados.exists())
            pastaArquivosEnviados.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP;
    }

    /**
     * The pre-send and post-search batch folders follow the same pattern, but the post-search
     * getter is an instance method.
     */
    public static String obterDiretorioPadraoArquivoBatPreEnvio() {
        File pastaArquivoBatPreEnvio = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BAT_PRE_ENVIO);
        if(!pastaArquivoBatPreEnvio.exists())
            pastaArquivoBatPreEnvio.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BAT_PRE_ENVIO;
    }

    public String obterDiretorioPadraoArquivoBatAposBusca() {
        File pastaArquivoBatPosBusca = new File(obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BAT_POS_BUSCA);
        if(!pastaArquivoBatPosBusca.exists())
            pastaArquivoBatPosBusca.mkdirs();

        return obterDiretorioPadrao() + File.separatorChar + Const.DIR_PASTA_ARQUIVOS_BAT_POS_BUSCA;
    }

    /**
     * Uses a literal folder name containing spaces rather than a Const entry, as the busca getter
     * below does, and returns the absolute path.
     */
    public String obterDiretorioPadraoTabelasEnvioErp() {
        File pastaErpEnvio = new File(obterDiretorioPadrao() + File.separatorChar + "Tabelas de envio ao ERP");
        if (!pastaErpEnvio.exists())
            pastaErpEnvio.mkdirs();

        return pastaErpEnvio.getAbsolutePath();
    }

    public String obterDiretorioPadraoTabelasBuscaErp() {
        File pastaErpBusca = new File(obterDiretorioPadrao() + File.separatorChar + "Tabelas de busca ao ERP");
        if (!pastaErpBusca.exists())
            pastaErpBusca.mkdirs();

        return pastaErpBusca.getAbsolutePath();
    }

    /**
     * Reads the user.dir system property, the JVM's working directory unless it is overridden at
     * launch. With launch folder D, the logs getter yields D, the separator and Log.
     */
    public static String obterDiretorioPadrao() {
        return System.getProperty("user.dir");
    }
}
