package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

import java.util.List;

public class MongoDBConnection {
    // Campos para gerenciar a conexão
    private MongoClient mongoClient;
    private MongoDatabase database;

    // Método para conectar ao banco de dados
    public void conectar(String url) {
        // Configuração do cliente
        MongoClientSettings settings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(url))
                .build();
        try {
            // Criando o cliente MongoDB
            mongoClient = MongoClients.create(settings);

            // Conectando a um banco de dados específico
            database = mongoClient.getDatabase("697ccacd-939b-45f1-9564-00b3112206b6");

            System.out.println("Successfully connected to MongoDB!");
        } catch (MongoException me) {
            System.err.println(me);
        }
    }

    /**
     * getValores returns null until setValores is called.
     */
    public static class ConcatDBF {
        List<String> valores;

        public List<String> getValores() {
            return valores;
        }

        public void setValores(List<String> valores) {
            this.valores = valores;
        }
    }
}
