package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB;

import de.bwaldvogel.mongo.MongoServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import mongodb.ServidorMongoDB;
import org.junit.jupiter.api.Test;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConstrutorArquivoBuscaMongoDBTest {

    @Test
    void filtroEscolheOsDocumentosECalculoUsaOCampo() throws Throwable {
        preparar();
        Path dados = Files.writeString(Path.of("mongo.json"), "{\"loja\": {\"produtos\": ["
                + "{\"codigo\": \"1\", \"preco\": 2.5, \"ativo\": true}, {\"codigo\": \"2\", \"preco\": 1.0, \"ativo\": false},"
                + "{\"codigo\": \"3\", \"preco\": 12, \"ativo\": true}]}}");
        MongoServer servidor = ServidorMongoDB.iniciar(0, dados);
        try {
            fonte(5, "mongodb://localhost:" + servidor.getLocalAddress().getPort() + "/?connectTimeoutMS=3000;database=loja", "", "");
            script("produtos", "{\"nomeTabela\": \"produtos\", \"idTabela\": \"PRODUTO\", \"colunas\": [\"codigo\", \"preco%{*}{2}\"],\n"
                    + " \"condicoesWhere\": [{\"coluna\": \"ativo\", \"condicao\": \"=\", \"valor\": \"true\"}]}");

            assertEquals(List.of("3.28", "PRODUTO|1|5|", "PRODUTO|3|24|"), buscar());
        } finally {
            servidor.shutdownNow();
        }
    }
}
