/*
 * Persists the date of the last search: when precisaSalvar is set, executar converts dataHora to
 * the configuration's date format, stores it through salvarDataUltimaBuscaDemander and saves the
 * configuration.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;

public class SalvadorDataHoraUltimaBusca {
    private String dataHora;
    private boolean precisaSalvar;

    public SalvadorDataHoraUltimaBusca setDataHora(String dataHora) {
        this.dataHora = dataHora;
        return this;
    }

    public SalvadorDataHoraUltimaBusca setPrecisaSalvar(boolean precisaSalvar) {
        this.precisaSalvar = precisaSalvar;
        return this;
    }

    public void executar() {
        this.salvar();
    }

    private void salvar() {
        try {
            if (this.precisaSalvar) {
                String data = DateUtils.retornarDataNoFormatoConfig(this.dataHora);
                Configuracao.getInstance().salvarDataUltimaBuscaDemander(data);
                Configuracao.getInstance().salvar();
            }
        } catch (Exception e) {
            // Any failure is shown as an alert rather than thrown, so callers never see it.
            MyLogger.mostrarAlerta(e.getLocalizedMessage());
        }
    }
}
