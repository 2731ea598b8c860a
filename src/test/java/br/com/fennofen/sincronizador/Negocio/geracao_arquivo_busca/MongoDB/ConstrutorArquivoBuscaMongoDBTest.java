/*
 * Tests the MongoDB search builders against an in-memory server on a free port, loaded from a
 * mongo.json that puts the given documents in database "loja", collection "produtos".
 * buscarProdutos goes through the full search with a registered script. linhasDoConstrutorAntigo
 * calls the older builder directly and fails if that builder recorded any dialog text. Both
 * helpers stop the server in finally, even when the search throws.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB;

import br.com.fennofen.sincronizador.Dialogos;

import de.bwaldvogel.mongo.MongoServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mongodb.ServidorMongoDB;
import org.junit.jupiter.api.Test;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConstrutorArquivoBuscaMongoDBTest {

    /** The search over a MongoDB whose collection "produtos" holds these documents, with these keys of the script. */
    static List<String> buscarProdutos(String documentos, String consulta) throws Throwable {
        preparar();
        // documentos becomes the body of the "produtos" array, so it must be JSON objects
        // separated by commas.
        Path dados = Files.writeString(Path.of("mongo.json"), "{\"loja\": {\"produtos\": [" + documentos + "]}}");
        // Port 0 takes a free port, which is read back from getLocalAddress for the connection
        // URL.
        MongoServer servidor = ServidorMongoDB.iniciar(0, dados);
        try {
            fonte(5, "mongodb://localhost:" + servidor.getLocalAddress().getPort() + "/?connectTimeoutMS=3000;database=loja", "", "");
            // consulta follows a comma inside the script object, so it must be one or more
            // complete JSON members.
            script("produtos", "{\"nomeTabela\": \"produtos\", \"idTabela\": \"PRODUTO\", " + consulta + "}");
            return buscar();
        } finally {
            servidor.shutdownNow();
        }
    }

    /** The lines of the older builder (geracao_arquivo_busca.ConstrutorArquivoBuscaMongoDB) over "produtos". */
    static List<String> linhasDoConstrutorAntigo(String documentos, String consulta) throws Throwable {
        preparar();
        Path dados = Files.writeString(Path.of("mongo.json"), "{\"loja\": {\"produtos\": [" + documentos + "]}}");
        MongoServer servidor = ServidorMongoDB.iniciar(0, dados);
        try (Dialogos dialogos = new Dialogos()) {
            fonte(5, "mongodb://localhost:" + servidor.getLocalAddress().getPort() + "/?connectTimeoutMS=3000;database=loja", "", "");
            List<String> linhas = new ArrayList<>();
            new br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.ConstrutorArquivoBuscaMongoDB()
                    .gerarLinhasDeBusca("{\"nomeTabela\": \"produtos\", \"idTabela\": \"PRODUTO\", " + consulta + "}", linhas);
            assertEquals(List.of(), dialogos.textos);
            return linhas;
        } finally {
            servidor.shutdownNow();
        }
    }

    @Test
    void construtorAntigoCalculaComOCampoEAgrupaPorDistinctNumerico() throws Throwable {
        // codigo 1 has preco 2 and 2.5, doubled to 4 and 5, and the distinct keeps 5, from the
        // later document. codigo 2 gives 12 * 2 = 24. Line order is not checked.
        assertEquals(Set.of("PRODUTO|1|5|", "PRODUTO|2|24|"), Set.copyOf(linhasDoConstrutorAntigo(
                "{\"codigo\": 1, \"preco\": 2}, {\"codigo\": 1, \"preco\": 2.5}, {\"codigo\": 2, \"preco\": 12}",
                "\"colunas\": [\"codigo\", \"preco%{*}{2}\"], \"colunaDistinct\": \"codigo\"")));
    }

    @Test
    void bancoForaDoArChegaAoChamadorEAoLog() throws Throwable {
        preparar();
        String script = "{\"nomeTabela\": \"produtos\", \"idTabela\": \"PRODUTO\", \"colunas\": [\"codigo\"]}";
        // Port 1 with serverSelectionTimeoutMS=300 makes the connection fail quickly.
        fonte(5, "mongodb://localhost:1/?serverSelectionTimeoutMS=300;database=loja", "", "");
        try (Dialogos dialogos = new Dialogos()) {
            assertThrows(Exception.class, () -> new br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.ConstrutorArquivoBuscaMongoDB()
                    .gerarLinhasDeBusca(script, new ArrayList<>()));
        }

        // Through buscar() the same failure gives no lines and a log entry instead of an
        // exception.
        script("produtos", script);
        assertEquals(List.of(), buscar());
        assertTrue(log.getText().contains("Falha ao buscar dados"), log.getText());
    }

    @Test
    void filtroEscolheOsDocumentosECalculoUsaOCampo() throws Throwable {
        // ativo false drops codigo 2, while 2.5 * 2 = 5 and 12 * 2 = 24. The condition's "true" is
        // a string, although ativo is stored as a boolean.
        assertEquals(List.of("3.28", "PRODUTO|1|5|", "PRODUTO|3|24|"), buscarProdutos(
                "{\"codigo\": \"1\", \"preco\": 2.5, \"ativo\": true}, {\"codigo\": \"2\", \"preco\": 1.0, \"ativo\": false},"
                + "{\"codigo\": \"3\", \"preco\": 12, \"ativo\": true}",
                "\"colunas\": [\"codigo\", \"preco%{*}{2}\"],\n \"condicoesWhere\": [{\"coluna\": \"ativo\", \"condicao\": \"=\", \"valor\": \"true\"}]"));
    }

    @Test
    void colunaDistinctNumericaDeixaOUltimoDocumentoDeCadaValor() throws Throwable {
        // Of the two documents with codigo 1, only the later one, "Caneta azul", remains.
        assertEquals(Set.of("3.28", "PRODUTO|1|Caneta azul|", "PRODUTO|2|Lapis|"), Set.copyOf(buscarProdutos(
                "{\"codigo\": 1, \"nome\": \"Caneta preta\"}, {\"codigo\": 1, \"nome\": \"Caneta azul\"}, {\"codigo\": 2, \"nome\": \"Lapis\"}",
                "\"colunas\": [\"codigo\", \"nome\"], \"colunaDistinct\": \"codigo\"")));
    }

    @Test
    void calculoUsaPontoDecimalEmQualquerLocale() throws Throwable {
        Locale antes = Locale.getDefault();
        // pt-BR writes decimals with a comma, yet 5 * 2.5 must still come out as "12.5".
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            assertEquals(List.of("3.28", "PRODUTO|1|12.5|"), buscarProdutos("{\"codigo\": \"1\", \"preco\": 5}",
                    "\"colunas\": [\"codigo\", \"preco%{*}{2.5}\"]"));
        } finally {
            // Restoring the default keeps the changed locale out of later tests.
            Locale.setDefault(antes);
        }
    }
}
