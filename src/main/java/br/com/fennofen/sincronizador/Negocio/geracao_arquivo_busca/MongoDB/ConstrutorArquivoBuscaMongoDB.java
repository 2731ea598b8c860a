package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.ConstrutorArquivosBuscaCustom;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes.CalculoMongoDB;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes.ValorColunaMongoDB;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.operacoes.ValoresFixosMongoDB;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CondicaoWhere;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.QueryMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
import br.com.fennofen.sincronizador.infraestrutura.exception.EValidaExistenciaColunaMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.exception.ExceptionTratada;

import com.google.gson.Gson;
import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.bson.conversions.Bson;

public class ConstrutorArquivoBuscaMongoDB extends ConstrutorArquivosBuscaCustom {

    @Override
    public void testarScript(String script) throws Throwable {
        try {
            executarScriptJson(script);

            MyLogger.exibirMensagemSQLSucessoNoDialog("O script foi executado com sucesso!", script);
        } catch (Throwable e) {
            MyLogger.exibirErroCompletoNoDialog("Aconteceu o erro ao executar o script.", e);
        }
    }

    @Override
    public void gerarLinhasDeBusca(String script, List<String> linhas) throws Exception {


        //Valida se o JSON foi corretamente enviado preenchido.
        Gson gson = new Gson();
        QueryMongoDB queryData   = gson.fromJson(script, QueryMongoDB.class);

        // Runs outside the try, so an empty table name reaches the caller as an exception, as do
        // later failures, except a document left out for a missing column.
        validaNomeTabela(queryData);

        try {

            //Obtém e solicita ao MongoDB as query requisitadas e já setadas
            List<Document> resultados = executarScriptJson(script);

            //Armazena as colunas marcadas como distinct
            HashMap<String, String> map = new HashMap<>();

            //Itera sobre os documentos retornados pela query
            for (Document doc : resultados) {

                // A document that fails with EValidaExistenciaColunaMongoDB is logged and left
                // out, and the remaining documents are still processed.
                try {
                    //Inicia a linha com o identificador da tabela desta query
                    StringBuilder linha = new StringBuilder(queryData.getIdTabela());
                    // Each line is "idTabela|" followed, for each column in the order of colunas,
                    // by what the handlers append and then "|".
                    linha.append("|");

                    // Stays "" when colunaDistinct is not among colunas, so every document then
                    // shares the key "" and only the last one is kept.
                    String valorColunaDistinct = "";
                    // A column holding "%" goes to CalculoMongoDB only. A column absent from the
                    // document goes to ValoresFixosMongoDB. Every other column goes to
                    // ValorColunaMongoDB.
                    for (String coluna : queryData.getColunas()) {

                        //Verifica se a coluna é a coluna "distinct"; se for, obtém o valor usado como chave no map.
                        if(coluna.equals(queryData.getColunaDistinct()))
                            valorColunaDistinct = String.valueOf(doc.get(coluna));

                        //Realiza o calculo caso seja identificado
                        if (coluna.contains("%"))
                            new CalculoMongoDB()
                                    .setLinha(linha)
                                    .setDocument(doc)
                                    .setNomeColuna(coluna)
                                    .executar();

                        //Caso a coluna não conste nos documentos retornados do Mongo e não contenha "%", pois "%" define cálculos, trata como valor fixo.
                        else if(!doc.containsKey(coluna) && !coluna.contains("%"))
                            new ValoresFixosMongoDB()
                                    .setLinha(linha)
                                    .setDocument(doc)
                                    .setNomeColuna(coluna)
                                    .executar();
                        else
                            //Inclui no array de linhas os valores
                            new ValorColunaMongoDB()
                                    .setLinha(linha)
                                    .setDocument(doc)
                                    .setNomeColuna(coluna)
                                    .executar();

                        linha.append("|");
                    }

                    if (!Utils.isEmpty(queryData.getColunaDistinct())) {
                        // A later document with the same distinct value replaces the earlier line.
                        // Because this is a HashMap, these lines come out in no fixed order.
                        map.put(valorColunaDistinct, linha.toString());
                    } else {
                        //Inclui na linha adicionando o valor
                        linhas.add(linha.toString());
                    }
                }catch (EValidaExistenciaColunaMongoDB e) {
                    MyLogger.exibirMensagemNoLog(e.getMessage());
                }
            }

            //Adiciona as linhas do MAP caso não seja vazio.
            if (!map.isEmpty()) {
                linhas.addAll(map.values());
            }

        } catch (MongoException me) {
            // Both failures reach the caller, which reports them instead of taking the lines as complete.
            throw new Exception("Falha ao buscar dados: " + me.getMessage(), me);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * The database name comes from the ";"-separated segment starting with "database="; if there
     * are several, the last one wins. For "...;database=loja" the name is "loja". The whole string
     * is still given to ConnectionString.
     */
    public List<Document> executarScriptJson(String json) throws Exception {
        String stringConexao = Configuracao.getInstance().obterStringConexaoDBBusca();
        String[] urlSplited = stringConexao.split(";");
        String nomeBanco = "";

        for (String posicao: urlSplited) {
            if (posicao.startsWith("database=")) {
                nomeBanco = posicao.replace("database=", "");
            }
        }

        if (nomeBanco.isEmpty()) {
            throw new ExceptionTratada("Nome do banco não informado.");
        }

        //Se conecta ao Banco MongoDB
        MongoClientSettings settings = MongoClientSettings.builder().applyConnectionString(new ConnectionString(stringConexao)).build();
        // A client is opened and closed on every call. into() copies all results into a list
        // before the client closes.
        try (MongoClient mongoClient = MongoClients.create(settings)) {
            MongoDatabase database = mongoClient.getDatabase(nomeBanco);


            //Valida se o JSON foi corretamente enviado preenchido.
            Gson gson = new Gson();
            // The script is parsed again here, so these checks also apply when called from
            // testarScript.
            QueryMongoDB queryData   = gson.fromJson(json, QueryMongoDB.class);
            if (queryData.getNomeTabela() == null || queryData.getNomeTabela().isEmpty()) {
                throw new ExceptionTratada("A tag \"nomeTabela\" não pode ser nula ou vazia.");
            }

            if (queryData.getIdTabela() == null || queryData.getIdTabela().isEmpty()) {
                throw new ExceptionTratada("A tag \"identificador\" não pode nula ou vazia.");
            }

            if (queryData.getColunas() == null || queryData.getColunas().isEmpty()) {
                throw new ExceptionTratada("A tag \"colunas\" não pode ser nula ou vazia.");
            }

            //Seta a tabela da query
            MongoCollection<Document> collection = database.getCollection(queryData.getNomeTabela());

            //Obtém os filtros
            List<Bson> filtros = new ArrayList<>();

            if (queryData.getCondicoesWhere() != null) {
                for (CondicaoWhere condicao: queryData.getCondicoesWhere()) {
                    CondicaoWhere.obterCondicaoWhere(condicao, filtros);
                }
            }

            //Agrupa as condições existentes ao filtroComposto.
            Bson filtroComposto = Filters.and(filtros);

            //Define a projeção com as colunas requeridas
            Bson projecao = Projections.fields(
                    Projections.include(queryData.getColunas().stream().map(coluna -> coluna.split("%")[0]).toList()),
                    Projections.excludeId() //Exclui o campo _id da consulta
            );

            // Executa a consulta e os obtém
            if (filtros.isEmpty()) {
                // With no conditions the query runs without a filter. Either way only the listed
                // colunas are returned, without _id.
                return collection.find().projection(projecao).into(new ArrayList<>());
            } else {
                return collection.find(filtroComposto).projection(projecao).into(new ArrayList<>());
            }
        }
    }

    void validaNomeTabela(QueryMongoDB queryData) {
        if (queryData.getNomeTabela() == null || queryData.getNomeTabela().isEmpty()) {
            throw new IllegalArgumentException("nomeTabela não pode ser nulo ou vazio.");
        }
    }

}
