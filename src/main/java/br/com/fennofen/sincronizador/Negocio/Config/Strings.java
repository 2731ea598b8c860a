/*
 * User-facing Portuguese messages about missing internet for sending or fetching files, the start
 * and end of the fetch process, and the post-fetch command. The two ending in "ERRO: " are
 * prefixes meant to be followed by the error text.
 */
package br.com.fennofen.sincronizador.Negocio.Config;

public class Strings {
    public static final String SEM_CONEXAO_INTERNET_ENVIO = "Sem conexão com internet para enviar arquivos!";
    public static final String SEM_CONEXAO_INTERNET_BUSCA = "Sem conexão com internet para buscar arquivos!";
    public static final String INICIADO_PROCESSO_BUSCA = "Iniciado processo de busca!";
    public static final String ERRO_AO_BAIXAR_ARQUIVO = "Erro ao baixar arquivo! ERRO: ";
    public static final String PROCESSO_DE_BUSCA_FINALIZADO = "Processo de busca finalizado!";
    public static final String INICIADO_COMANDO_POS_BUSCA = "Iniciado comando pós busca...";
    public static final String ERRO_EXECUTAR_COMANDO_POS_BUSCA = "Erro ao executar comando pós busca! ERRO: ";

}
