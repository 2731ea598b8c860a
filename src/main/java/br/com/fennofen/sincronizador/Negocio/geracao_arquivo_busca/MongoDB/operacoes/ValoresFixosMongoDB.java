/*
 * Appends nomeColuna as fixed text with every brace removed, so "{ABC}" appends "ABC"; without
 * both braces nothing is appended.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes;

public class ValoresFixosMongoDB extends GerenciadorOperacoesMongoDB {


    @Override
    public void executar() {
        if (nomeColuna.contains("{") && nomeColuna.contains("}")){
            linha.append(nomeColuna.replace("{", "").replace("}", ""));
        }else {
            return;
        }
    }
}
