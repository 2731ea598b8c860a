/*
 * Supplies fixed help text for the configuration screens as lists of lines, one method per topic.
 * Each call builds a new ArrayList, so callers may change the result freely. Entries holding just
 * "\n" separate the sections.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import java.util.ArrayList;
import java.util.List;

public class TextoAjuda {
    /**
     * Help for sending data to the ERP: an INSERT template in which each coluna[n] is replaced by
     * the value of column n of the file, and REGISTRO[n] picks which record of the file supplies
     * those values, as the text itself explains. In the example, COL1 takes column 1 and COL2
     * takes column 0 from record 18.
     */
    public List<String> getAjudaIntegracaoEnvioErp() {
        List<String> lista = new ArrayList<>();
        lista.add("Exemplo de sintáxe: ");
        lista.add("\n");
        lista.add("INSERT INTO TESTE ");
        lista.add("( COL1, COL2 )");
        lista.add("VALUES ");
        lista.add("( coluna[1], coluna[0] )");
        lista.add("REGISTRO[18]");
        lista.add("\n");
        lista.add("O valor da string coluna[1] vai ser substituída pelo valor da coluna [1] no arquivo");
        lista.add("O valor da string REGISTRO[18] define de qual registro do arquivo buscado vai ser utilizado para a substituição.");
        return lista;
    }

    /**
     * Help for fetching ERP data: a SELECT whose columns are aliased IDENTIFICADOR, CODIGO,
     * DESCRICAO and UF, with the constant '03' as identifier.
     */
    public List<String> getAjudaIntegracaoBuscaErp() {
        List<String> lista = new ArrayList<>();
        lista.add("Exemplo de sintáxe: ");
        lista.add("\n");
        lista.add("SELECT ");
        lista.add("'03' AS IDENTIFICADOR, ");
        lista.add("CODIGO_ERP AS CODIGO, ");
        lista.add("NOME_ERP AS DESCRICAO, ");
        lista.add("UF_ERP AS UF");
        lista.add("FROM TABELA_CIDADE_ERP");
        return lista;
    }

    /**
     * Help for the database connection settings: one block per database, each a header line
     * followed by url, usuario and senha lines in the key=value form of a properties file. The
     * blocks are separated by "\n" entries.
     */
    public List<String> getTextoAjudaConfiguracaoDatabase() {
        List<String> lista = new ArrayList<>();
        lista.add("EXEMPLO CONEXÃO POSTGRES");
        lista.add("url=jdbc:postgresql://localhost:5432/teste");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO ORACLE");
        lista.add("url=jdbc:oracle:thin:@111.111.222.222:1521:dsv");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO FIREBIRD");
        lista.add("url=jdbc:firebirdsql:localhost/3050:C:\\Bancos\\Teste");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO MYSQL");
        lista.add("url=jdbc:mysql://localhost/desenvolvimento");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO SQL SERVER");
        lista.add("url=jdbc:sqlserver://127.0.0.1:1433;databaseName=BASE;");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO SQL SERVER COM INSTÂNCIA");
        lista.add("jdbc:sqlserver://NOME_SERVIDOR_OU_IP\\NOME_INSTANCIA;databaseName=NOME_BANCO;");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO SYBASE");
        lista.add("url=jdbc:sybase:Tds:localhost:5000/EXEMPLO");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO CACHÉ");
        lista.add("url=jdbc:Cache://192.168.0.10:57772/");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO DB2");
        lista.add("url=jdbc:db2://myhost:5021/mydb:");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        lista.add("\n");
        lista.add("EXEMPLO PARA CONEXÃO SANKHYA");
        lista.add("https://host:porta");
        lista.add("usuario=demander");
        lista.add("senha=teste");
        return lista;
    }
}
