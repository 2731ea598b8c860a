package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB;

import de.bwaldvogel.mongo.MongoServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mongodb.ServidorMongoDB;
import org.junit.jupiter.api.Test;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConstrutorArquivoBuscaMongoDBTest {

    /** The search over a MongoDB whose collection "produtos" holds these documents, with these keys of the script. */
    static List<String> buscarProdutos(String documentos, String consulta) throws Throwable {
        preparar();
        Path dados = Files.writeString(Path.of("mongo.json"), "{\"loja\": {\"produtos\": [" + documentos + "]}}");
        MongoServer servidor = ServidorMongoDB.iniciar(0, dados);
        try {
            fonte(5, "mongodb://localhost:" + servidor.getLocalAddress().getPort() + "/?connectTimeoutMS=3000;database=loja", "", "");
            script("produtos", "{\"nomeTabela\": \"produtos\", \"idTabela\": \"PRODUTO\", " + consulta + "}");
            return buscar();
        } finally {
            servidor.shutdownNow();
        }
    }

    @Test
    void filtroEscolheOsDocumentosECalculoUsaOCampo() throws Throwable {
        assertEquals(List.of("3.28", "PRODUTO|1|5|", "PRODUTO|3|24|"), buscarProdutos(
                "{\"codigo\": \"1\", \"preco\": 2.5, \"ativo\": true}, {\"codigo\": \"2\", \"preco\": 1.0, \"ativo\": false},"
                + "{\"codigo\": \"3\", \"preco\": 12, \"ativo\": true}",
                "\"colunas\": [\"codigo\", \"preco%{*}{2}\"],\n \"condicoesWhere\": [{\"coluna\": \"ativo\", \"condicao\": \"=\", \"valor\": \"true\"}]"));
    }

    @Test
    void colunaDistinctNumericaDeixaOUltimoDocumentoDeCadaValor() throws Throwable {
        assertEquals(Set.of("3.28", "PRODUTO|1|Caneta azul|", "PRODUTO|2|Lapis|"), Set.copyOf(buscarProdutos(
                "{\"codigo\": 1, \"nome\": \"Caneta preta\"}, {\"codigo\": 1, \"nome\": \"Caneta azul\"}, {\"codigo\": 2, \"nome\": \"Lapis\"}",
                "\"colunas\": [\"codigo\", \"nome\"], \"colunaDistinct\": \"codigo\"")));
    }

    @Test
    void calculoUsaPontoDecimalEmQualquerLocale() throws Throwable {
        Locale antes = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            assertEquals(List.of("3.28", "PRODUTO|1|12.5|"), buscarProdutos("{\"codigo\": \"1\", \"preco\": 5}",
                    "\"colunas\": [\"codigo\", \"preco%{*}{2.5}\"]"));
        } finally {
            Locale.setDefault(antes);
        }
    }
}
