/*
 * Checks the configured data source and shows a success dialog, in the same order as
 * CtrlGeracaoArquivoBusca: Sankhya, MongoDB, DBF, then SQL. Only the Sankhya and SQL branches
 * contact anything; MongoDB and DBF just show a message.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedStatement;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.sql.Statement;

// classe responsável por testar a conexão com o banco de dados
public class TestadorConexaoDB {

    public void executar() throws Throwable {

        if (Configuracao.getInstance().isERPSankhya()) {

            // If the login or logout throws, the success dialog is skipped and the exception
            // leaves executar.
            new TestarConexaoSankhya().executar();

            MyLogger.exibirMensagemSucessoNoDialog("Conexão criada com sucesso com Sankhya!");

            return;
        }

        if (Configuracao.getInstance().isBancoMongoDB()) {

            MyLogger.exibirMensagemSucessoNoDialog("MongoDB.");

            return;
        }

        if (Configuracao.getInstance().isBancoDBF()) {

            // no banco de dados DBF não precisa de conexão

            MyLogger.exibirMensagemSucessoNoDialog("Banco de dados DBF não precisa de configuração!");

            return;
        }



        Database.conectar(new OnNeedStatement() {
            @Override
            public void conectado(Statement statement) throws Throwable {
                MyLogger.exibirMensagemSucessoNoDialog("Conectado ao banco de dados " + Configuracao.getInstance().obterDescricaoDoDBDeBusca() + "!");
            }

            @Override
            public void error(Throwable e) throws Throwable {
                // Unlike buscarParaBancoSQL, which only logs, this callback rethrows the
                // connection error.
                throw e;
            }
        });
    }

}
