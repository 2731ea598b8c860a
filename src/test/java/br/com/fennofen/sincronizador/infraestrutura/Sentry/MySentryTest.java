/*
 * Starts MySentry with a configuration holding a token and a connection string with a password,
 * then captures the one event that enviar produces. It checks the event's message and its "Causa:"
 * extra, and requires that neither secret appears anywhere in the extras.
 */
package br.com.fennofen.sincronizador.infraestrutura.Sentry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.PastaDeTrabalho;

import io.sentry.Sentry;
import io.sentry.event.Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class MySentryTest {

    @Test
    void oErroEnviadoNaoLevaOTokenNemAStringDeConexao() throws Exception {
        PastaDeTrabalho.limpar();
        // newInstance must come before getInstance, which the saves below use.
        Configuracao.newInstance();
        Const.posAmbienteDeTrabalho = 0;
        Const.dnsSentryProducao = "noop://localhost";
        Const.temDNSSentryProducaoConfigurado = true;
        Configuracao.getInstance().salvarToken("token-secreto");
        Configuracao.getInstance().salvarStringConexaoDBBusca("jdbc:postgresql://localhost/erp?user=erp&password=senha-secreta");
        MySentry.iniciar();
        // The events are kept here and not sent.
        List<Event> eventos = new CopyOnWriteArrayList<>();
        // add returns true, so the callback always answers false: each event is recorded and its
        // sending refused.
        Sentry.getStoredClient().addShouldSendEventCallback(evento -> eventos.add(evento) && false);

        MySentry.enviar(new Exception("falhou"), "mensagem do erro");

        assertEquals(1, eventos.size());
        Event evento = eventos.get(0);
        assertEquals("mensagem do erro", evento.getMessage());
        assertEquals("falhou", evento.getExtra().get("Causa:"));
        // The whole extras map is searched as text, so any key carrying either secret fails the
        // test.
        String extras = evento.getExtra().toString();
        assertFalse(extras.contains("token-secreto"), extras);
        assertFalse(extras.contains("senha-secreta"), extras);
    }
}
