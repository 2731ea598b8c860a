package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CondicaoWhere;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.OperacaoCalculoMongoDB;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.QueryMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.conversions.Bson;

public class ConstrutorArquivoBuscaMongoDB extends ConstrutorArquivosBuscaCustom {

    @Override
    public void testarScript(String script) throws Throwable {
        // All errors are shown in the dialog and none propagate, despite the throws clause.
        try {
            executarScriptJson(script);

            MyLogger.exibirMensagemSQLSucessoNoDialog("O script foi executado com sucesso!", script);
        } catch (Throwable e) {
            MyLogger.exibirErroCompletoNoDialog("Aconteceu o erro ao executar o script.",e);
        }
    }

    @Override
    public void gerarLinhasDeBusca(String script, List<String> linhas) throws Exception {
        Gson gson = new Gson();
        QueryMongoDB queryData = gson.fromJson(script, QueryMongoDB.class);

        // Verifica se o nomeTabela está definido
        if (queryData.getNomeTabela() == null || queryData.getNomeTabela().isEmpty()) {
            throw new IllegalArgumentException("nomeTabela não pode ser nulo ou vazio.");
        }
        try {
            List<Document> resultados = executarScriptJson(script);

            HashMap<String,String> map = new HashMap<>();

            for (Document doc : resultados) {
                StringBuilder linha = new StringBuilder();
                // Every line starts with the identifier and every column ends with "|". With id
                // "7" and columns nome, ativo, a line reads "7|Ana|1|".
                linha.append(queryData.getIdTabela());
                linha.append("|");

                String valorColunaDistinct = "";

                // Adicionar valores das colunas
                for (String coluna : queryData.getColunas()) {

                    if(coluna.equals(queryData.getColunaDistinct())){
                        // Any type of field is keyed by its text, so numbers and dates work too.
                        valorColunaDistinct = String.valueOf(doc.get(coluna));
                    }

                    if(coluna.contains("%")){
                        List<String> valores = new ArrayList<>();
                        Pattern pattern = Pattern.compile("\\{([^}]+)\\}");
                        Matcher matcher = pattern.matcher(coluna);

                        // Extrair todos os conteúdos entre chaves
                        while (matcher.find()) {
                            valores.add(matcher.group(1));
                        }

                        List<OperacaoCalculoMongoDB> operacoes = new ArrayList<>();

                        // Iterar sobre a lista em passos de 2 (operador e valor)
                        for (int i = 0; i < valores.size(); i += 2) {
                            if (i + 1 >= valores.size()) {
                                throw new Exception("Expressão mal formada");
                            }
                            String operador = valores.get(i);
                            String valor = valores.get(i + 1);

                            OperacaoCalculoMongoDB operacaoCalculoMongoDB = new OperacaoCalculoMongoDB();
                            operacaoCalculoMongoDB.setOperador(operador);
                            operacaoCalculoMongoDB.setValor(valor);
                            operacoes.add(operacaoCalculoMongoDB);
                        }

                        // The field name is the text before the first "%".
                        int indice = coluna.indexOf("%");
                        String colunaFormatada = coluna.substring(0,indice);

                        Object valor = doc.get(colunaFormatada);
                        if (valor instanceof Number) {
                            double valorToDouble = ((Number) valor).doubleValue();

                            OperacaoCalculoMongoDB operacoesMath = new OperacaoCalculoMongoDB();

                            linha.append(operacoesMath.realizarOperacao(valorToDouble,operacoes));
                        } else {
                            throw new ExceptionTratada("Valor da coluna não é um número");
                        }
                    }
                    // A "%" column gives only the calculated value. A column missing from the
                    // document is written as literal text with braces stripped, so "{S}" becomes "S".
                    else if(!doc.containsKey(coluna) && !coluna.contains("%")){
                        linha.append(coluna.replace("{","")
                                .replace("}",""));
                    }else{
                        Object valor = doc.get(coluna);

                        if(valor instanceof Date){
                            linha.append(DateUtils.dateTimeToString(doc.getDate(coluna)));
                        }else if(valor instanceof Boolean){
                            linha.append(doc.getBoolean(coluna) ? "1" : "0");
                        }else {
                            linha.append(valor != null ? valor.toString() : "");
                        }
                    }

                    linha.append("|"); // Adicionar delimitador entre as colunas
                }

                // With colunaDistinct set, a later document with the same value replaces the
                // earlier line. Output order then follows HashMap order, not query order.
                // Documents without that field share the key "null" and collapse into one line.
                if(!Utils.isEmpty(queryData.getColunaDistinct())){
                    map.put(valorColunaDistinct,linha.toString());
                }else {
                    linhas.add(linha.toString());
                }
            }

            if(!map.isEmpty()){
                linhas.addAll(map.values());
            }
        } catch (MongoException me) {
            // Both failures reach the caller, which reports them instead of taking the lines as complete.
            throw new Exception("Falha ao buscar dados: " + me.getMessage(), me);
        } catch (Exception e) {
            throw e;
        }
    }

    public List<Document> executarScriptJson(String json) throws Exception {
        String stringConexao = Configuracao.getInstance().obterStringConexaoDBBusca();

        // O nome do banco vem no trecho "database=" da string de conexão, separado por ";"
        String[] urlSplited = stringConexao.split(";");
        String nomeBanco = "";
        for (String posicao: urlSplited) {
            if(posicao.startsWith("database=")){
                nomeBanco = posicao.replace("database=","");
            }
        }

        if(nomeBanco.isEmpty()) throw new ExceptionTratada("Nome do banco não informado.");

        // Cria as configurações de conexão
        MongoClientSettings settings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(stringConexao))
                .build();

        // Conecta ao MongoDB
        try (MongoClient mongoClient = MongoClients.create(settings)) {

            // Acessa o banco de dados, se não existir será criado na primeira interação
            MongoDatabase database = mongoClient.getDatabase(nomeBanco);

            Gson gson = new Gson();
            QueryMongoDB queryData = gson.fromJson(json, QueryMongoDB.class);

            if(queryData.getNomeTabela() ==null || queryData.getNomeTabela().isEmpty()){
                throw new ExceptionTratada("A tag \"nomeTabela\" não pode ser nula ou vazia.");
            }

            if(queryData.getIdTabela() ==null || queryData.getIdTabela().isEmpty()){
                throw new ExceptionTratada("A tag \"identificador\" não pode nula ou vazia.");
            }

            if(queryData.getColunas() ==null || queryData.getColunas().isEmpty()){
                throw new ExceptionTratada("A tag \"colunas\" não pode ser nula ou vazia.");
            }

            // Acessa a coleção
            MongoCollection<Document> collection = database.getCollection(queryData.getNomeTabela());

            // Constrói o filtro da query
            List<Bson> filtros = new ArrayList<>();
            if(queryData.getCondicoesWhere() != null) {
                for (CondicaoWhere condicao : queryData.getCondicoesWhere()) {
                    // Each condition appends its own filters, and all of them are combined with
                    // AND.
                    CondicaoWhere.obterCondicaoWhere(condicao, filtros);
                }
            }

            Bson filtroComposto = Filters.and(filtros);

            // Projeção dos campos; a coluna calculada traz o campo antes do "%"
            Bson projecao = Projections.fields(
                    Projections.include(queryData.getColunas().stream().map(coluna -> coluna.split("%")[0]).toList()),
                    Projections.excludeId() // Exclui o campo _id
            );

            // Executa a pesquisa e retorna os resultados
            if(filtros.isEmpty()){
                return collection.find().projection(projecao).into(new ArrayList<>());
            }else
                return collection.find(filtroComposto).projection(projecao).into(new ArrayList<>());
        }
    }
}
