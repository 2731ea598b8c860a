package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya;

import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.ConstrutorArquivosBuscaCustom;
import br.com.fennofen.sincronizador.infraestrutura.Extensions.FormatadorString;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class ConstrutorArquivoBuscaSankhya extends ConstrutorArquivosBuscaCustom {

    @Override
    public void gerarLinhasDeBusca(String script, List<String> linhas) throws Throwable {

        //Realiza a requisição no sankhya e obtém as linhas já vindas do mesmo.
        JsonArray registros = realizarRequisicao(script);

        // Page size must match the 5000 in obterScript. A first reply with fewer rows is taken as
        // complete and no paging is done.
        final Integer SANKHYA_LIMITE_LINHAS_RETORNADAS = 5000;
        final Integer SANKHYA_LIMITE_REQUISICOES_EXECUTAR_SCRIPT = 500;

        // Paging stops on the first empty page or after 500 extra requests. Each offset is the
        // number of rows collected so far: 5000 rows give OFFSET 5000, and a full second page
        // gives OFFSET 10000.
        int qtdeRequisicao = 0;
        //Caso a quantidade de linhas retornadas atinja 5000 então pode ser necessário realizar mais requisições para o sankhya
        if(registros.size() >= SANKHYA_LIMITE_LINHAS_RETORNADAS ) {

            //Seta os indexes para obter registros a partir de onde parou no limite de registros retornados.

            for (; qtdeRequisicao < SANKHYA_LIMITE_REQUISICOES_EXECUTAR_SCRIPT; qtdeRequisicao++) {

                //Obtém o script especificado o OFFSET, referente a paginação para obtenção de registros já buscados
                String scriptPaginado = obterScript(script, registros.size());

                //Obtem os registros atuais trazidos do Sankhya e adiciona ao array já existente.
                JsonArray registrosTemp = realizarRequisicao(scriptPaginado);

                //Verifica se não foi retornado nada, caso não foi retornado nada, a busca pode ser encerrada.
                if(registrosTemp.size() == 0){
                    break;
                }

                registros.addAll(registrosTemp);
            }
        }

        for (int i = 0; i < registros.size(); i++) {
            if (registros.get(i) == null) {
                continue;
            }

            // Every value, null or not, is followed by "|", so ["A", null, " B "] becomes "A||B|".
            String linha = "";
            JsonArray colunas = registros.get(i).getAsJsonArray();
            for (int j = 0; j < colunas.size(); j++) {
                JsonElement objeto = colunas.get(j);

                if (objeto.isJsonNull()) {
                    linha += "|";
                    continue;
                }

                //Remove quebras de linhas
                String valor = new FormatadorString().removerQuebras(objeto.getAsString().trim());

                linha += valor;
                linha += "|";
            }

            linhas.add(linha);
        }
    }


    @Override
    public void testarScript(String script) throws Throwable {
        // Any failure is shown in a dialog and not rethrown, so callers never see an exception
        // here.
        try {
            new RequisicaoErpSankhya()
                    .setScript(script)
                    .executarScript();

            MyLogger.exibirMensagemSQLSucessoNoDialog("O script foi executado com sucesso!", script);
        } catch (Throwable e) {
            MyLogger.exibirErroCompletoNoDialog("Aconteceu o erro ao executar o script.", e);
        }
    }

    private JsonArray realizarRequisicao(String script) throws Throwable {
        String resposta = new RequisicaoErpSankhya()
                .setScript(script)
                .executarScript();

        // The reply must carry responseBody.rows, and each row is a JSON array of column values.
        JsonParser js = new JsonParser();
        JsonObject jsonRetorno = js.parse(resposta).getAsJsonObject();
        JsonObject responseBody = jsonRetorno.getAsJsonObject("responseBody");
        return responseBody.getAsJsonArray("rows");
    }

    /**
     * Método de paginação. Realiza a paginação do script, já setando o final para realizar a paginação em cenários
     * com mais de 5000 registros retornados.
     */
    private String obterScript(String script, int offset){
        return script + " OFFSET " + offset + " ROWS FETCH NEXT 5000 ROWS ONLY ";
    }

}
