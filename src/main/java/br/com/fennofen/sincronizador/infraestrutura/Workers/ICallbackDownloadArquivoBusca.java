package br.com.fennofen.sincronizador.infraestrutura.Workers;

public interface ICallbackDownloadArquivoBusca {

    void onOcorreuErro(Exception e) throws Exception;          // Invocar esse método caso ocorra o erro na busca.
    
    /**
     * Receives the final path of the file in Buscados.
     */
    void aposBaixarArquivo(String pathArquivo) throws Exception;
    
    void atualizarInformacaoNaTela(String descricao);   // Recebe o nome do arquivo que está sendo baixado.

}
