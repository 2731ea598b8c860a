/*
 * Runs SQL against the configured search database through callbacks. conectar opens a connection
 * for each call, hands a Statement to an OnNeedStatement and closes everything afterwards, and the
 * other methods are built on it. inserirOuAtualizar uses a check query to choose between insert
 * and update, and the two executarComando overloads run a query and pass its ResultSet to a
 * callback. The driver class name from Configuracao picks the path: the MongoDB client name skips
 * JDBC, and the DBF driver name routes test queries to another builder.
 */
package br.com.fennofen.sincronizador.infraestrutura.Database;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.ConstrutorArquivoBuscaDBF;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.ConstrutorArquivoBuscaMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.Database.MongoDB.MongoDBConnection;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnInsertOrUpdateResult;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedResultSetExecuteQuery;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedResultSetString;
import br.com.fennofen.sincronizador.infraestrutura.Interfaces.OnNeedStatement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
    public static void inserirOuAtualizar(final OnInsertOrUpdateResult onInsertOrUpdateResult, final String sqlVerificacao, final String sqlInsert, final String sqlUpdate) throws Throwable {
        conectar(new OnNeedStatement() {
            @Override
            public void conectado(Statement statement) throws Throwable {
                // Only whether the check query returns a row matters: after next(), getRow() is 1
                // on a first row and 0 when there is none. A query that returns one row in every
                // case, such as SELECT COUNT(*), takes the update path every time.
                ResultSet resultSet = statement.executeQuery(sqlVerificacao);
                resultSet.next();
                int qtdRegistros = resultSet.getRow();

                // Retorno: 2 = atualizado, 1 = inserido
                if(qtdRegistros > 0) {
                    // An empty statement is skipped but the result code is still reported, so a
                    // caller can pass "" just to test whether the row exists; neither string may
                    // be null.
                    if(!sqlUpdate.isEmpty())
                        statement.executeUpdate(sqlUpdate);
                    onInsertOrUpdateResult.retorno(2);
                }
                else {
                    if(!sqlInsert.isEmpty())
                        statement.executeUpdate(sqlInsert);

                    onInsertOrUpdateResult.retorno(1);
                }
            }

            @Override
            public void error(Throwable throwable) throws Throwable {
                onInsertOrUpdateResult.error(throwable);
            }
        });
    }

    public static void conectar(OnNeedStatement onNeedStatement) throws Throwable {
        Connection connection = null;
        Statement statement = null;

        try {
            // In MongoDB mode no JDBC connection is opened and conectado receives the still-null
            // statement, so the finally block has nothing to close.
            if(Configuracao.getInstance().obterClassNameParaDBConfigurado().equals("com.mongodb.client.MongoClients")) {
                MongoDBConnection mongoDBConnection = new MongoDBConnection();
                mongoDBConnection.conectar(Configuracao.getInstance().obterStringConexaoDBBusca());
                onNeedStatement.conectado(statement);
                return;
            }

            connection = getConnection();
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            statement = connection.createStatement();
            onNeedStatement.conectado(statement);
        } catch (Throwable e) {
            onNeedStatement.error(new Throwable(String.format("Falha ao conectar no banco de dados. Erro: %s", e)));
        } finally {
            if (statement != null)
                statement.close();

            // This runs in finally, so with auto-commit off the work is committed whether
            // conectado succeeded or failed.
            if (connection != null && !connection.getAutoCommit())
                connection.commit();

            if (connection != null)
                connection.close();
        }
    }

    public static void executarComando(final OnNeedResultSetExecuteQuery onNeedResultSet, final String sql) throws Throwable {
        try {
            conectar(new OnNeedStatement() {
                @Override
                public void conectado(Statement statement) throws Throwable {
                    ResultSet resultSet = null;
                    try {
                        // With MongoDB or the DBF driver, the SQL goes to the matching builder's
                        // testarScript instead of the statement, and conectado gets a null
                        // ResultSet.
                        if (Configuracao.getInstance().obterClassNameParaDBConfigurado().equals("com.mongodb.client.MongoClients")) {
                            new ConstrutorArquivoBuscaMongoDB().testarScript(sql);
                            onNeedResultSet.conectado(null);
                            return;
                        }

                        if (Configuracao.getInstance().obterClassNameParaDBConfigurado().equals("com.hxtt.sql.dbf.DBFDriver")) {
                            new ConstrutorArquivoBuscaDBF().testarScript(sql);
                            onNeedResultSet.conectado(null);
                            return;
                        }

                        // The ResultSet is closed in finally once conectado returns, so the
                        // callback must read it before it returns.
                        resultSet = statement.executeQuery(sql);
                        onNeedResultSet.conectado(resultSet);
                    } catch (SQLException sqlException) {
                        onNeedResultSet.error(new Throwable("Erro ao executar o SQL: [" + sql + "]." + sqlException.getMessage()));
                    } catch (Throwable throwable) {
                        onNeedResultSet.error(throwable);
                    } finally {
                        if (resultSet != null)
                            resultSet.close();
                    }
                }

                // Rethrowing here lets the error wrapped by conectar escape, and the outer catch
                // then wraps it again with a generic message.
                @Override
                public void error(Throwable throwable) throws Throwable {
                    throw throwable;
                }
            });
        } catch (Throwable throwable) {
            throw new Throwable("Aconteceu um erro ao executar o SQL no banco de dados.", throwable);
        }
    }

    /**
     * Unlike the other overload, this runs the SQL on the JDBC statement in every mode, and errors
     * from conectar reach the caller without the extra outer wrap.
     */
    public static void executarComando(final OnNeedResultSetString onNeedResultSetString, final String sql) throws Throwable {
        conectar(new OnNeedStatement() {
            @Override
            public void conectado(Statement statement) throws Throwable {
                ResultSet resultSet = null;
                try {
                    resultSet = statement.executeQuery(sql);
                    onNeedResultSetString.conectado(resultSet);
                } catch (SQLException sqlException) {
                    onNeedResultSetString.error(new Throwable("Erro ao executar o SQL: [" + sql + "].\nErro: " + sqlException.getMessage()));
                } catch (Throwable throwable) {
                    onNeedResultSetString.error(throwable);
                } finally {
                    if (resultSet != null)
                        resultSet.close();
                }
            }

            @Override
            public void error(Throwable throwable) throws Throwable {
                throw throwable;
            }
        });
    }

    /**
     * Loads the configured driver class by name, then opens a connection with the configured URL,
     * user and password.
     */
    private static Connection getConnection() throws Throwable {
        Class.forName(Configuracao.getInstance().obterClassNameParaDBConfigurado());

        return DriverManager.getConnection(
                Configuracao.getInstance().obterStringConexaoDBBusca(),
                Configuracao.getInstance().obterUsuarioConexaoDBBusca(),
                Configuracao.getInstance().obterSenhaConexaoDBBusca());
    }
}
