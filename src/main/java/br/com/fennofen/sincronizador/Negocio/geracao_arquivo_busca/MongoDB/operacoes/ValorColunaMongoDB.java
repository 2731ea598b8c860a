/*
 * Appends one document field as text, dates through DateUtils, booleans as "1" or "0" and anything
 * else via toString, after rejecting a missing or null field.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes;

import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;

import java.util.Date;

public class ValorColunaMongoDB extends GerenciadorOperacoesMongoDB {


    @Override
    public void executar() throws Exception {

       Object valor = document.get(nomeColuna);

        validarExistenciaColuna();

        if (valor instanceof Date){
            linha.append(DateUtils.dateTimeToString(document.getDate(nomeColuna)));

        }else if (valor instanceof Boolean){
            linha.append(document.getBoolean(nomeColuna) ? "1" : "0");

        }else {
            linha.append(valor != null ? valor.toString() : "");
        }

    }
}
