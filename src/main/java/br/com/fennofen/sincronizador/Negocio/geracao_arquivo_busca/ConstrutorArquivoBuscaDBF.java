/*
 * Reads a DBF table described by a JSON script and turns each row into a pipe-separated search
 * line that starts with the table id. Each entry in the column list is one of three things: a
 * column name, a braced literal, or a JSON object whose caseWhen or concat key builds a computed
 * field. Where conditions on plain columns drop rows that fail them. testarScript only checks that
 * the file named in the JSON opens, and it reports the outcome in a dialog.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF.CaseWhenAvaliador;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF.CaseWhenDBF;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF.CondicaoCaseWhenDBF;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CaseWhenDBF.ResultadoDBF;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.CondicaoWhere;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.helper.QueryDBF;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.linuxense.javadbf.DBFRow;
import com.linuxense.javadbf.DBFUtils;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ConstrutorArquivoBuscaDBF extends ConstrutorArquivosBuscaCustom {
    @Override
    public void gerarLinhasDeBusca(String script, List<String> linhas) throws Throwable {
        // The reader is declared outside the try so the finally block can close it even when
        // parsing or reading throws.
        DBFReader reader = null;

        try {
            Gson gson = new Gson();
            QueryDBF queryData = gson.fromJson(script, QueryDBF.class);

            reader = new DBFReader(Files.newInputStream(Paths.get(queryData.getPathTabela())));
            List<Object> listaColunas = queryData.getColunas();
            // Keys are lower-cased so that lookups by column name at the type check ignore the
            // case used in the script.
            Map<String, DBFDataType> tipagem = new HashMap<>();

            // Mapeia tipos de dados dos campos
            for (int i = 0; i < reader.getFieldCount(); i++) {
                DBFField field = reader.getField(i);
                tipagem.put(field.getName().toLowerCase(), field.getType());
            }

            DBFRow dbfRow;

            while ((dbfRow = reader.nextRow()) != null) {
                // This holds, under lower-cased keys, the plain columns already read in this row,
                // in column-list order. A caseWhen therefore sees only columns listed before it.
                Map<String, Object> valores = new HashMap<>();
                // For example, id 5 with COD 12 and NOME ANA gives "5|12|ANA|"; every field, the
                // last included, is followed by a pipe.
                String dadosLinha = queryData.getIdTabela() + "|";
                // Any failed condition sets this false, and the partly built line is then dropped.
                boolean addValor = true;

                for (Object entradaColuna : listaColunas) {
                    Object valor;

                    List<CondicaoWhere> condicoesParaColuna = queryData.getCondicoesWhere();

                    if (condicoesParaColuna != null)
                        condicoesParaColuna = queryData.getCondicoesWhere().stream().filter(condicao -> condicao.getColuna().equals(listaColunas)).collect(Collectors.toList());

                    String coluna;

                    // Gson reads a JSON object entry as a map, so the entry is turned back into a
                    // tree to test its keys.
                    JsonElement jsonElement = gson.toJsonTree(entradaColuna);

                    if (jsonElement.isJsonObject()) {

                        // Both keys may appear in one object, and each adds its own field. An
                        // object with neither key adds no field at all.
                        if (jsonElement.getAsJsonObject().get("caseWhen") != null) {
                            dadosLinha += montarResultadoCaseWhen(jsonElement, dbfRow, valores) + "|";
                        }

                        if (jsonElement.getAsJsonObject().get("concat") != null) {
                            dadosLinha += montarResultadoConcat(jsonElement, dbfRow) + "|";
                        }
                    } else {
                        coluna = (String) entradaColuna;

                        // A braced entry such as "{S}" gives the literal S instead of a cell
                        // value. It is still stored and checked against conditions like a column.
                        if (coluna.contains("{") && coluna.contains("}"))
                            valor = coluna.replace("{", "").replace("}", "");
                        else valor = dbfRow.getObject(coluna);

                        // Braced literals and names not found in the header fall back to VARCHAR,
                        // which is the default branch below.
                        DBFDataType tipo = tipagem.getOrDefault(coluna.toLowerCase(), DBFDataType.VARCHAR);
                        // The value is stored before the conditions run, so later caseWhen entries
                        // see it.
                        valores.put(coluna.toLowerCase(), valor);

                        List<CondicaoWhere> condicoesWhere = queryData.getCondicoesWhere();

                        if (condicoesWhere != null && !condicoesWhere.isEmpty()) {

                            // Every condition on this column must hold. A null value fails them
                            // all, and an unknown operator also fails. Ordering operators parse
                            // both sides as double, so non-numeric text throws NumberFormatException.
                            for (CondicaoWhere condicaoWhere : condicoesWhere) {
                                // Conditions on other columns are skipped here. A condition
                                // therefore only takes effect when its column appears in the
                                // column list.
                                if (!condicaoWhere.getColuna().equals(coluna))
                                    continue;

                                boolean isCondicaoAtendida = false;

                                if (condicaoWhere.getCondicao().equals("=")) {
                                    // Equality compares the value's text form with the condition
                                    // text exactly, so case and formatting must match.
                                    isCondicaoAtendida = valor != null && valor.toString().equals(condicaoWhere.getValor());
                                } else if (condicaoWhere.getCondicao().equals("!=")) {
                                    isCondicaoAtendida = valor != null && !valor.toString().equals(condicaoWhere.getValor());
                                } else if (condicaoWhere.getCondicao().equals(">")) {
                                    isCondicaoAtendida = valor != null && Double.parseDouble(valor.toString()) > Double.parseDouble(condicaoWhere.getValor());
                                } else if (condicaoWhere.getCondicao().equals("<")) {
                                    isCondicaoAtendida = valor != null && Double.parseDouble(valor.toString()) < Double.parseDouble(condicaoWhere.getValor());
                                } else if (condicaoWhere.getCondicao().equals(">=")) {
                                    isCondicaoAtendida = valor != null && Double.parseDouble(valor.toString()) >= Double.parseDouble(condicaoWhere.getValor());
                                } else if (condicaoWhere.getCondicao().equals("<=")) {
                                    isCondicaoAtendida = valor != null && Double.parseDouble(valor.toString()) <= Double.parseDouble(condicaoWhere.getValor());
                                }

                                if (!isCondicaoAtendida) {
                                    addValor = false;
                                    break; // A condição não foi atendida, sai do loop interno
                                }
                            }
                        }

                        if (!addValor) {
                            break; // A condição não foi atendida, sai do loop externo
                        }

                        // A blank cell (null) gives an empty field, as in the SQL sources.
                        // LOGICAL maps "1" or "true" to 1 and anything else, null included, to 0.
                        switch (tipo) {
                            case DATE:
                                dadosLinha += Objects.toString(valor, "") + "|";
                                break;
                            case DOUBLE:
                                dadosLinha += Objects.toString(valor, "") + "|";
                                break;
                            case LOGICAL:
                                if (valor == null)
                                    dadosLinha += "0|";
                                else if (valor.toString().equals("1") || valor.toString().equals("true"))
                                    dadosLinha += "1|";
                                else dadosLinha += "0|";
                                break;
                            default:
                                dadosLinha += Objects.toString(valor, "") + "|";
                                break;
                        }
                    }
                }

                // Rows that fail a condition add nothing; the others are appended in file order.
                if (addValor) {
                    linhas.add(dadosLinha);
                }
            }
        } finally {
            // The reader is closed whether the loop finishes or throws.
            DBFUtils.close(reader);
        }
    }

    /**
     * Joins the "concat.valores" entries in order: braced entries as literals, others as row
     * strings, a blank cell as nothing. For example, ["{A-}", "COD"] with COD 12 gives "A-12".
     */
    private String montarResultadoConcat(JsonElement jsonElement, DBFRow dbfRow) {
        JsonArray jsonListaValores = jsonElement.getAsJsonObject().get("concat").getAsJsonObject().get("valores").getAsJsonArray();
        String valorConcatenado = "";

        for (int i = 0; i < jsonListaValores.size(); i++) {

            // Both brace characters may sit anywhere in the entry, and every brace is removed, so
            // "{A}{B}" gives "AB".
            if (jsonListaValores.get(i).getAsString().contains("{") && jsonListaValores.get(i).getAsString().contains("}")) {
                valorConcatenado = valorConcatenado + jsonListaValores.get(i).getAsString().replace("{", "").replace("}", "");
            } else valorConcatenado += Objects.toString(dbfRow.getString(jsonListaValores.get(i).getAsString()), "");
        }

        return valorConcatenado;
    }

    /**
     * Builds a CaseWhenDBF from the caseWhen object and returns the evaluator's text. Both
     * resultado.valorThen and resultado.valorElse must be present, and each condition needs campo,
     * valor and operador.
     */
    private String montarResultadoCaseWhen(JsonElement jsonElement, DBFRow dbfRow, Map<String, Object> valores) {
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        JsonElement caseWhen = jsonObject.get("caseWhen");

        ResultadoDBF resultado = new ResultadoDBF();

        resultado.setValorElse(caseWhen.getAsJsonObject().get("resultado").getAsJsonObject().get("valorElse").getAsString());
        resultado.setValorThen(caseWhen.getAsJsonObject().get("resultado").getAsJsonObject().get("valorThen").getAsString());

        String valorElse = resultado.getValorElse();
        String valorThen = resultado.getValorThen();

        // A braced value is a literal. Otherwise a non-null cell of that name supplies the result,
        // and a null cell leaves the given text as the result.
        if (valorElse.contains("{") && valorElse.contains("}")) {
            resultado.setValorElse(valorElse.replace("{", "").replace("}", ""));
        } else if (dbfRow.getObject(valorElse)!=null) {
            resultado.setValorElse(dbfRow.getString(valorElse));
        }

        if (valorThen.contains("{") && valorThen.contains("}")) {
            resultado.setValorThen(valorThen.replace("{", "").replace("}", ""));
        } else if (dbfRow.getObject(valorThen)!=null) {
            resultado.setValorThen(dbfRow.getString(valorThen));
        }

        JsonArray jsonListaCondicoes = caseWhen.getAsJsonObject().get("condicoes").getAsJsonArray();

        List<CondicaoCaseWhenDBF> listaCondicoes = new ArrayList<>();

        for (int i = 0; i < jsonListaCondicoes.size(); i++) {
            CondicaoCaseWhenDBF novaCondicao = new CondicaoCaseWhenDBF();
            novaCondicao.setCampo(jsonListaCondicoes.get(i).getAsJsonObject().get("campo").getAsString());
            novaCondicao.setValor(jsonListaCondicoes.get(i).getAsJsonObject().get("valor").getAsString());
            novaCondicao.setOperador(jsonListaCondicoes.get(i).getAsJsonObject().get("operador").getAsString());
            // When logica is missing, the condition joins the others with OR.
            if (jsonListaCondicoes.get(i).getAsJsonObject().get("logica") != null) novaCondicao.setLogica(jsonListaCondicoes.get(i).getAsJsonObject().get("logica").getAsString());
            else novaCondicao.setLogica("OR");
            listaCondicoes.add(novaCondicao);
        }

        CaseWhenDBF caseWhenDBF = new CaseWhenDBF();
        caseWhenDBF.setResultado(resultado);
        caseWhenDBF.setCondicoes(listaCondicoes);

        // The evaluator receives only the values collected for earlier plain columns, not the DBF
        // row itself.
        return CaseWhenAvaliador.avaliarCaseWhen(caseWhenDBF, valores);
    }

    /**
     * Success only means the file named by pathTabela could be opened; no row is read. Errors,
     * including a missing pathTabela key, are caught and shown rather than rethrown.
     */
    @Override
    public void testarScript(String script) throws Throwable {
            DBFReader reader = null;

            try {

                Gson gson = new Gson();

                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> jsonMap = gson.fromJson(script, type);

                String diretorioArquivo = jsonMap.get("pathTabela").toString();
                reader = new DBFReader(Files.newInputStream(Paths.get(diretorioArquivo)));

                MyLogger.exibirMensagemSQLSucessoNoDialog("O script foi executado com sucesso!", script);
            } catch (Throwable e) {
                MyLogger.exibirErroCompletoNoDialog("Aconteceu o erro ao executar o script.", e);
            }
            finally {
                DBFUtils.close(reader);
            }
    }
}
