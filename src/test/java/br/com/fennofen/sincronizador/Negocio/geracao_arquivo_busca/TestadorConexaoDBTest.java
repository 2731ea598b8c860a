/*
 * Checks that TestadorConexaoDB, aimed at a ServicoSankhya on a free port with a wrong password,
 * fails with the service's rejection text. The service is stopped in finally.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import org.junit.jupiter.api.Test;
import sankhya.ServicoSankhya;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TestadorConexaoDBTest {

    @Test
    void loginRecusadoNoSankhyaTrazAMensagemDoServico() throws Throwable {
        preparar();
        ServicoSankhya servico = new ServicoSankhya(0, PG, USUARIO, SENHA, "ADMIN", "segredo");
        try {
            // Only ADMIN/segredo is accepted, so "errada" gets the login refused.
            fonte(7, "http://localhost:" + servico.porta(), "ADMIN", "errada");

            Throwable erro = assertThrows(Exception.class, () -> new TestadorConexaoDB().executar());
            assertEquals("Usuário/Senha inválido.", erro.getMessage());
        } finally {
            servico.parar();
        }
    }
}
