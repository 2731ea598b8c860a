/*
 * Runs the search over DBF tables (source index 6) described by JSON scripts: a WHERE condition, a
 * caseWhen column, an order comparison on a decimal field, and blank cells. Each test writes a
 * .dbf file with javadbf's DBFWriter, sets the source with empty URL and credentials, writes a
 * script naming the file's absolute path in pathTabela, and compares the lines buscar collects:
 * "3.28" first, then one line per record starting with idTabela and ending with '|'.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import static br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.BuscaDeTeste.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ConstrutorArquivoBuscaDBFTest {

    @Test
    void condicaoWhereFiltraECaseWhenEscolheOValor() throws Throwable {
        preparar();
        File tabela = new File("produtos.dbf").getAbsoluteFile();
        // Closing the writer finishes the file before the search reads it.
        try (DBFWriter escritor = new DBFWriter(new FileOutputStream(tabela))) {
            escritor.setFields(new DBFField[]{new DBFField("CODIGO", DBFDataType.NUMERIC, 5), new DBFField("ESTOQUE", DBFDataType.NUMERIC, 5),
                    new DBFField("ATIVO", DBFDataType.CHARACTER, 1)});
            escritor.addRecord(new Object[]{1, 10, "S"});
            escritor.addRecord(new Object[]{2, 0, "S"});
            // ATIVO "N" is filtered out by the WHERE condition ATIVO = S, so record 3 produces no
            // line.
            escritor.addRecord(new Object[]{3, 5, "N"});
        }
        fonte(6, "", "", "");
        script("produtos", "{\"pathTabela\": \"" + tabela + "\", \"idTabela\": \"PRODUTO\",\n"
                + " \"condicoesWhere\": [{\"coluna\": \"ATIVO\", \"condicao\": \"=\", \"valor\": \"S\"}],\n"
                + " \"colunas\": [\"CODIGO\", \"ESTOQUE\", \"ATIVO\", {\"caseWhen\": {\n"
                + "   \"condicoes\": [{\"campo\": \"ESTOQUE\", \"operador\": \">\", \"valor\": \"0\"}],\n"
                + "   \"resultado\": {\"valorThen\": \"{COM ESTOQUE}\", \"valorElse\": \"{SEM}\"}}}]}");

        // Record 1 has ESTOQUE 10 > 0, so it gets "COM ESTOQUE"; record 2 has 0, so it gets "SEM".
        // The braces mark literal text and do not appear in the output.
        assertEquals(List.of("3.28", "PRODUTO|1|10|S|COM ESTOQUE|", "PRODUTO|2|0|S|SEM|"), buscar());
    }

    @Test
    void condicaoDeOrdemComparaCamposDecimais() throws Throwable {
        preparar();
        File tabela = new File("estoque.dbf").getAbsoluteFile();
        try (DBFWriter escritor = new DBFWriter(new FileOutputStream(tabela))) {
            // ESTOQUE has two decimals, so values are written with both, e.g. 5.5 as "5.50".
            escritor.setFields(new DBFField[]{new DBFField("CODIGO", DBFDataType.NUMERIC, 5), new DBFField("ESTOQUE", DBFDataType.NUMERIC, 10, 2)});
            escritor.addRecord(new Object[]{1, 5.5});
            escritor.addRecord(new Object[]{2, 0});
        }
        fonte(6, "", "", "");
        script("estoque", "{\"pathTabela\": \"" + tabela + "\", \"idTabela\": \"ESTOQUE\",\n"
                + " \"condicoesWhere\": [{\"coluna\": \"ESTOQUE\", \"condicao\": \">\", \"valor\": \"0\"}], \"colunas\": [\"CODIGO\", \"ESTOQUE\"]}");

        // Only 5.5 passes ESTOQUE > 0; the record with 0 is left out.
        assertEquals(List.of("3.28", "ESTOQUE|1|5.50|"), buscar());
    }

    @Test
    void celulaEmBrancoDaUmCampoVazio() throws Throwable {
        preparar();
        File tabela = new File("clientes.dbf").getAbsoluteFile();
        try (DBFWriter escritor = new DBFWriter(new FileOutputStream(tabela))) {
            escritor.setFields(new DBFField[]{new DBFField("CODIGO", DBFDataType.NUMERIC, 5), new DBFField("NOME", DBFDataType.CHARACTER, 20),
                    new DBFField("LIMITE", DBFDataType.NUMERIC, 10, 2), new DBFField("NASCIDO", DBFDataType.DATE), new DBFField("ATIVO", DBFDataType.LOGICAL)});
            // Every field but CODIGO is null in this record.
            escritor.addRecord(new Object[]{1, null, null, null, null});
            escritor.addRecord(new Object[]{2, "Bia", 10, null, true});
        }
        fonte(6, "", "", "");
        script("clientes", "{\"pathTabela\": \"" + tabela + "\", \"idTabela\": \"CLIENTE\", \"colunas\": [\"CODIGO\", \"NOME\", \"LIMITE\", \"NASCIDO\", \"ATIVO\"]}");

        // Null text, number and date give empty fields, a null logical gives "0", true gives "1",
        // and 10 becomes "10.00".
        assertEquals(List.of("3.28", "CLIENTE|1||||0|", "CLIENTE|2|Bia|10.00||1|"), buscar());
    }
}
