/*
 * Stands in for a MongoDB server: de.bwaldvogel mongo-java-server (in memory) on a local port,
 * loaded with the documents of a JSON file (MongoDB Extended JSON, e.g. {"$date": "..."}) shaped as
 * {"<banco>": {"<colecao>": [ {documento}, ... ], ...}, ...}.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=mongodb.ServidorMongoDB
 *        -Dexec.args="<porta> <arquivo.json>"
 * The program then connects with e.g. "mongodb://localhost:<porta>/?connectTimeoutMS=3000;database=<banco>".
 */
package mongodb;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.bson.Document;

public class ServidorMongoDB {

    /** Starts the server on porta (0 = any free port) and loads the file's documents into it. */
    public static MongoServer iniciar(int porta, Path arquivoJson) throws Exception {
        MongoServer servidor = new MongoServer(new MemoryBackend());
        servidor.bind("localhost", porta);

        Document bancos = Document.parse(new String(Files.readAllBytes(arquivoJson), StandardCharsets.UTF_8));
        try (MongoClient cliente = MongoClients.create("mongodb://localhost:" + servidor.getLocalAddress().getPort())) {
            for (String banco : bancos.keySet()) {
                Document colecoes = bancos.get(banco, Document.class);
                for (String colecao : colecoes.keySet()) {
                    List<Document> documentos = colecoes.getList(colecao, Document.class);
                    if (!documentos.isEmpty()) {
                        cliente.getDatabase(banco).getCollection(colecao).insertMany(documentos);
                    }
                }
            }
        }
        return servidor;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("Uso: <porta> <arquivo.json>");
            System.exit(2);
        }
        MongoServer servidor = iniciar(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("MongoDB (stand-in) em mongodb://localhost:" + servidor.getLocalAddress().getPort() + " -- Ctrl+C para parar");
        Thread.currentThread().join();
    }
}
