/*
 * Imports one pipe-delimited text file line by line, chosen by prefix: 18 lines write a bairro and
 * a cliente, 16 lines a pedido, and 17 lines an item of the last pedido. Each write goes through
 * Database.inserirOuAtualizar with a select, an insert and an update built by Sql_Olimpia. Ids are
 * read back with findOneBySelect and stored into the line's field array before the next statement
 * is built. Pedido and item lines share idSaida and num_item, so items must follow their pedido in
 * the file.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao.Olimpio;

import br.com.fennofen.sincronizador.infraestrutura.Database.Database;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnInsertOrUpdateResult;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedResultSetExecuteQuery;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.sql.ResultSet;
import java.util.List;

public class Select_Insert_Update_Olimpia {
    private java.io.File arquivoParaEnvio;
    /**
     * Lines of the file as returned by LeitorTxt, filled at the start of executar.
     */
    private List<String> lista;

    /**
     * Id of the last pedido, set at the end of a 16 line; it stays empty if that line fails first
     * or the lookup finds nothing, and item lines are refused while it is empty.
     */
    private String idSaida = "";
    private int num_item = 0;
    /**
     * Last lookup SQL of the current line, logged on failure; only the pedido and item handlers
     * set it, so for a failed insert it shows the lookup before it.
     */
    private String sqlAtualExecutado = "";

    public Select_Insert_Update_Olimpia setArquivoParaEnvio(File arquivoParaEnvio) {
        this.arquivoParaEnvio = arquivoParaEnvio;
        return this;
    }

    public void executar() {
        try {
            this.lista = new LeitorTxt().
                            setArquivo(arquivoParaEnvio).
                            executar();

            //Ler arquivo em execução...
            for (String linha : lista) {
                try {
                    // Cleared per line so a logged SQL never belongs to an earlier line.
                    sqlAtualExecutado = "";

                    // Every single quote becomes a space, so no field carries a quote into SQL
                    // text built from it.
                    linha = linha.replace("'"," ");
                    if (linha.startsWith("18|")) {
                        // Cliente/Cliente
                        String[] campos = linha.split("\\|", -1);
                        gerenciarLinhaCliente_Cliente(campos);
                    }

                    if (linha.startsWith("16|")) {
                        num_item = 1;
                        idSaida = "";
                        String[] campos = linha.split("\\|", -1);
                        gerenciarLinhaPedido(campos);
                    }

                    if (linha.startsWith("17|")){
                        // INSERIR ITEM PEDIDO...
                        String [] campos = linha.split("\\|", -1);
                        gerenciarLinhaItemPedido(campos);
                    }

                } catch (Throwable e) {
                    // Any failure, such as a too-short line or a rethrown database error, skips
                    // only this line; the loop continues with the next one.
                    MyLogger.enviarAoSentry(e);
                    MyLogger.exibirMensagemNoLog(String.format("Ocorreu o erro: %s", e.getMessage()));
                    MyLogger.exibirMensagemNoLog(String.format("SQL atual executado: %s", sqlAtualExecutado));
                    MyLogger.exibirMensagemNoLog(String.format("A linha nÃ£o foi importada: %s", linha));
                }
            }
        } catch (Throwable e) {
            // Reached when reading the file fails; unlike per-line errors, this is not sent to
            // MyLogger.enviarAoSentry.
            MyLogger.exibirMensagemNoLog(String.format("Erro: %s", e.getMessage()));
        }
    }

    /**
     * The error callback rethrows, so a failed bairro write stops the whole 18 line before the
     * cliente is written.
     */
    private void inserirBairroSePrecisar(String sql, String[] campos) throws Throwable {
        Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
            @Override
            public void retorno(int retorno) throws Throwable {
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }
        }, sql, // Select -> 1º Passo
                new Sql_Olimpia().sqlInserirBairro(campos), // Insert -> 2º Passo
                ""); // Update 2º Passo...
    }

    /**
     * Both an insert and an update statement are passed, and errors are rethrown so the line is
     * logged as not imported.
     */
    private void inserirOuAtualizarCliente(String sql, String[] campos) throws Throwable {
        Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
            @Override
            public void retorno(int retorno) throws Throwable {
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }
        }, sql, // Select -> 1º Passo
                new Sql_Olimpia().sqlInserirCliente(campos), // Insert -> 2º Passo
                new Sql_Olimpia().sqlAtualizarCliente(campos)); // Update 2º Passo...
    }

    /**
     * Unlike the bairro, cliente, pedido and item helpers, the error callback is empty, so a
     * failure here does not stop the 16 line.
     */
    private void inserirSePrecisarUsuarioDemander(String sql, String [] campos) throws Throwable{
        Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
            @Override
            public void retorno(int retorno) throws Throwable {
            }

            @Override
            public void error(Throwable e) throws Throwable {
            }
        }, sql, // Select -> 1º Passo
                new Sql_Olimpia().sqlInserirUsuario(), // Insert -> 2º Passo
                ""); // Update 2º Passo...
    }

    /**
     * Errors are swallowed here too; the classification lookup that follows still runs.
     */
    private void inserirSePrecisarClassificacaoDeVenda(String sql, String [] campos) throws Throwable{
        Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
            @Override
            public void retorno(int retorno) throws Throwable {
            }

            @Override
            public void error(Throwable e) throws Throwable {
            }
        }, sql, // Select -> 1º Passo
                new Sql_Olimpia().sqlInserirClassificacaoVenda(), // Insert -> 2º Passo
                ""); // Update 2º Passo...
    }

    /**
     * A rethrown error stops the 16 line before idSaida is read, so idSaida stays empty and the
     * following items are refused.
     */
    private void inserirPedidoSePermitido(String sql, String [] campos) throws Throwable{
        Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
            @Override
            public void retorno(int retorno) throws Throwable {
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }
        }, sql, // Select -> 1º Passo
                new Sql_Olimpia().sqlInserirPedido(campos), // Insert -> 2º Passo
                ""); // Update 2º Passo...
    }

    /**
     * A failure skips only this item; num_item has already advanced, so the next item gets the
     * following number.
     */
    private void inserirItemPedidoSePermitido(String sql, String[] campos) throws Throwable{
        Database.inserirOuAtualizar(new OnInsertOrUpdateResult() {
            @Override
            public void retorno(int retorno) throws Exception {
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }
        }, sql, // Select -> 1º Passo
                new Sql_Olimpia().sqlInserirItemPedido(campos), // Insert -> 2º Passo
                ""); // Update 2º Passo...
    }

    private void gerenciarLinhaCliente_Cliente(String[] campos) throws Throwable {
        // The bairro is written first so the lookup below finds its id, which replaces campos[22]
        // before the cliente statements are built from the array.
        inserirBairroSePrecisar(new Sql_Olimpia().sqlSelectBairros(campos),
                campos);

        campos[22] = findOneBySelect(
                new Sql_Olimpia().sqlSelectBairros(campos));

        inserirOuAtualizarCliente(
                new Sql_Olimpia().sqlSelectCliente(campos),
                campos);
    }

    private void gerenciarLinhaPedido(String[] campos) throws Throwable{

        // A campos[7] of "0" is replaced by the id from sqlSelectIdClienteNovo before any pedido
        // SQL is built.
        if (campos[7].equals("0")) {
            // Select IdClienteNovo
            sqlAtualExecutado=new Sql_Olimpia().sqlSelectIdClienteNovo(campos);
            String novoCliente = findOneBySelect(sqlAtualExecutado);
            campos[7] = novoCliente;
        }

        // Inserir Demander
        inserirSePrecisarUsuarioDemander(
                new Sql_Olimpia().sqlSelectUsuario(),
                campos);

        // Select Origem saida -> "DEMANDER"
        sqlAtualExecutado = new Sql_Olimpia().sqlSelectOrigemSaida("DEMANDER");
        String idOrigemSaida = findOneBySelect(sqlAtualExecutado);
        // Origin, user and classification ids go into campos 23, 24 and 0 before sqlSelectPedido
        // and sqlInserirPedido read the array; campos[0] held the prefix "16".
        campos[23] = idOrigemSaida;

        // Select Id Usuario -> "DEMANDER"
        sqlAtualExecutado = new Sql_Olimpia().sqlSelectUsuario();
        String idUsuarioDemander = findOneBySelect(sqlAtualExecutado);
        campos[24] = idUsuarioDemander;

        // Inserir Classificacao Venda
        inserirSePrecisarClassificacaoDeVenda(
                new Sql_Olimpia().sqlSelectClassificacaoVenda(),
                campos);

        // forcar a classificacao de venda
        sqlAtualExecutado = new Sql_Olimpia().sqlSelectClassificacaoVenda();
        campos[0] = findOneBySelect(sqlAtualExecutado);

        // Inserir Pedido
        inserirPedidoSePermitido(
                new Sql_Olimpia().sqlSelectPedido(campos),
                campos
        );
        // Read after the insert so the items that follow can point at this pedido.
        idSaida = findOneBySelect(
                new Sql_Olimpia().sqlSelectIdSaidas(campos)
        );
    }

    private void gerenciarLinhaItemPedido(String [] campos) throws Throwable{
        if (idSaida.isEmpty()) throw new Exception("O pedido do item não foi importado.");
        sqlAtualExecutado = new Sql_Olimpia().sqlSelectUNProduto(campos);
        String siglaUnidade = findOneBySelect(sqlAtualExecutado);
        // The unit overwrites the prefix "17" in campos[0]; campos[30] needs a line of at least 31
        // fields.
        campos[0] = siglaUnidade;
        campos[30] = idSaida;
        campos[23] = String.valueOf(num_item);
        num_item++;
        inserirItemPedidoSePermitido(
                new Sql_Olimpia().sqlSelectItemPedido(campos),
                campos
        );
    }

    /**
     * True only when the smallest sequential number exceeds the largest saida id, e.g. 120 against
     * 118 gives true and 118 against 118 false; an empty lookup makes parseInt throw
     * NumberFormatException.
     */
    private boolean podeInserir() throws Throwable{
        boolean podeInserir = false;

        int minNumSequencial = Integer.parseInt(findOneBySelect(new Sql_Olimpia().sqlSelectMinNumSequencial()));

        int maxIdSaida = Integer.parseInt(findOneBySelect(new Sql_Olimpia().sqlSelectMaxIDSaidas()));

        podeInserir = (minNumSequencial > maxIdSaida) ? true : false;

        return podeInserir;
    }

    private String findOneBySelect(String sql) throws Throwable {
        // A one-element array lets the anonymous callback hand its result back, since captured
        // locals must be effectively final.
        final String[] id = new String[1];
        Database.executarComando(new OnNeedResultSetExecuteQuery() {

            @Override
            public void conectado(ResultSet resultSet) throws Throwable {
                // Reads the first column of the row that next() moves to.
                resultSet.next();
                id[0] = resultSet.getString(1);
            }

            @Override
            public void error(Throwable e) throws Throwable {
                throw e;
            }

        }, sql);
        // A SQL NULL comes back as an empty string, which callers such as gerenciarLinhaItemPedido
        // treat as not found.
        return (id[0] == null) ? "" : id[0];
    }
}
