/*
 * Opens a MongoDB client from a connection string and selects one fixed database, keeping both in
 * fields.
 */
package br.com.fennofen.sincronizador.infraestrutura.Database.MongoDB;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

public class MongoDBConnection {
    private MongoClient mongoClient;
    private MongoDatabase database;

    /**
     * A MongoException while creating the client or selecting the database is printed to stderr
     * instead of thrown, so conectar returns normally. The URL is parsed before the try, so a
     * failure there propagates to the caller.
     */
    public void conectar(String url){
        MongoClientSettings settings = MongoClientSettings.builder()
                .applyConnectionString(new ConnectionString(url))
                .build();

        // Create a new client and connect to the server
        try{
            mongoClient = MongoClients.create(settings);
            database = mongoClient.getDatabase("697ccacd-939b-45f1-9564-00b3112206b6");
            System.out.println("Successfully connected to MongoDB!");
        } catch (MongoException me) {
            System.err.println(me);
        }
    }
}
