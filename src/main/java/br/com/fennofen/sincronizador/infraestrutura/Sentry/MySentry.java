/*
 * Reports errors to Sentry. iniciar sets up the static Sentry client from Configuracao. enviar
 * builds one ERROR event per throwable and captures it. The event is tagged with the company name,
 * the OS and the configured DB driver class, and carries as extras the four working directories,
 * both timer intervals, whether DB data is configured, and the stack trace. Both methods return
 * without effect until Configuracao reports that it has been created, and enviar also returns
 * early when capture is disabled in the configuration.
 */
package br.com.fennofen.sincronizador.infraestrutura.Sentry;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

public class MySentry {


    /**
     * Returns without touching the client while no configuration exists, so a call made before the
     * configuration is created leaves Sentry uninitialized by this class.
     */
    public static void iniciar() {
        if (!Configuracao.estaCriado()) return;
        Sentry.init( Configuracao.getInstance().obterDNSSentry());
    }

    public static void enviar(Throwable throwable, String mensagem) {
        if (!Configuracao.estaCriado()) return;
        if (!Configuracao.getInstance().isHabilitarCapturaErrosPeloSentry()) return;
        // This default tag value stays when the company name lookup throws. Any Throwable from the
        // lookup is swallowed, so a failure there never stops the report.
        String nomeEmpresa = "Não configurada.";
        try {
            nomeEmpresa = Utils.obterNomeDaEmpresa();
        }
        catch (Throwable ignore) { }

        // An empty message falls back to the throwable's own message. The "Causa:" extra uses the
        // cause's message, or the throwable's localized message when there is no cause. The token
        // and the connection string, which may carry credentials, are not sent.
        EventBuilder eventBuilder = new EventBuilder()
                .withMessage(Utils.isEmpty(mensagem) ? throwable.getMessage() : mensagem)
                .withTimestamp(DateUtils.getNow())
                .withTag("Empresa", nomeEmpresa)
                .withTag("Plataforma", System.getProperty("os.name"))
                .withTag("DB driver", Configuracao.getInstance().obterClassNameParaDBConfigurado())
                .withExtra("Causa:", throwable.getCause() == null ? throwable.getLocalizedMessage() : throwable.getCause().getMessage())
                .withExtra("Diretorio-envio:", Diretorio.obterDiretorioPadraoPastaEnviar())
                .withExtra("Diretorio-busca:", Diretorio.obterDiretorioPadraoPastaBuscados())
                .withExtra("Diretorio-enviados-demander:", Diretorio.obterDiretorioPadraoPastaEnviadosDemander())
                .withExtra("Diretorio-enviados-erp:", Diretorio.obterDiretorioPadraoPastaEnviadosERP())
                .withExtra("Timer busca em segundos", String.valueOf(Configuracao.getInstance().obterIntervaloDeCadaBusca()))
                .withExtra("Timer envio em segundos", String.valueOf(Configuracao.getInstance().obterIntervaloDeCadaEnvio()))
                .withExtra("DB configurado", String.valueOf(Configuracao.getInstance().temDadosDeConexaoComDB()))
                .withExtra("stacktrace:", throwable.getStackTrace())
                .withLevel(Event.Level.ERROR)
                .withRelease(Const.versaoSincronizador)
                .withSentryInterface(new ExceptionInterface(throwable));

        // Sends the built event through the static Sentry client, using whatever state iniciar
        // left it in.
        Sentry.capture(eventBuilder);
    }
}
