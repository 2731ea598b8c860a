/*
 * Reads one exported text file line by line. For each record of type 16 or 17, it asks
 * Database.inserirOuAtualizar to run the select built by Sql_OM together with the matching insert
 * for APL_PEDIDOS or APL_PEDIDOSITENS. Other record types are ignored.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.OM;

import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnInsertOrUpdateResult;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.BufferedReader;
import java.io.File;

public class Select_Insert_Update_OM {

    private File arquivoParaEnvio;

    public Select_Insert_Update_OM setArquivoParaEnvio(File arquivoParaEnvio) {
        this.arquivoParaEnvio = arquivoParaEnvio;
        return this;
    }

    /**
     * Exceptions are sent to Sentry and not rethrown, so the caller carries on; Errors still
     * propagate.
     */
    public void executar() throws Throwable {
        try {
            gerenciar();
        } catch (Exception e) {
            MyLogger.enviarAoSentry(e);
        }
    }

    private void gerenciar() throws Throwable {
        // try-with-resources closes the reader even when a record throws mid-file.
        try (BufferedReader leitor = LeitorTxt.abrir(arquivoParaEnvio)) {

            String linha = "";
            while ((linha = leitor.readLine()) != null) {
                // Both SQL strings are built before the database call, so a non-numeric id or a
                // record with fewer than 38 fields throws here, leaves the loop and skips the rest
                // of the file.
                if (linha.startsWith("16|")) {
                    // The pipe is escaped because split takes a regex; -1 keeps the trailing empty fields.
                    String campos[] = linha.split("\\|", -1);
                    String sqlVerificacao = new Sql_OM().sqlSelectTabelaPedido(campos);

                    // The callbacks do nothing with the count or error passed back, and the fourth
                    // argument is an empty string.
                    Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
                        @Override
                        public void retorno(int retorno) throws Throwable {

                        }

                        @Override
                        public void error(Throwable e) throws Throwable {

                        }
                    }, sqlVerificacao, new Sql_OM().sqlInsertTabelaPedido(campos), "");
                }

                if (linha.startsWith("17|")) {
                    // Item records need at least 14 fields, since Sql_OM reads up to index 13.
                    String campos[] = linha.split("\\|", -1);
                    String sqlVerificacao = new Sql_OM().sqlSelectTabelaItemPedido(campos);

                    Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
                        @Override
                        public void retorno(int retorno) throws Throwable {

                        }

                        @Override
                        public void error(Throwable e) throws Throwable {

                        }
                    }, sqlVerificacao, new Sql_OM().sqlInsertTabelaItemPedido(campos), "");
                }
            }
        }
    }


}
