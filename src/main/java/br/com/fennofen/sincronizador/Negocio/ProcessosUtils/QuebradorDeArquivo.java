/*
 * Regroups the pipe-delimited lines of one input file by their first field and writes each group
 * to its own file in the temporary send directory, splitting large groups into numbered chunks.
 * Callers set the file with setArquivo and then call executar, which fills mapLinhasArquivo and
 * then drains it. The first output is one combined file that interleaves each type 16 line with
 * its matching 17 lines and their 26 lines; after that, each remaining type gets a file of its
 * own. Comando lines sit at the head of their type's list and decide whether that list may be
 * split. Every written file starts with Const.versaoSincronizador.
 */
package br.com.fennofen.sincronizador.Negocio.ProcessosUtils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.DateUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class QuebradorDeArquivo {
    /**
     * Types in this list are written whole when their first line is a data line, but a later
     * Comando line for the same type overrides that flag.
     */
    private final List<String> listaIdsNaoQuebrar = new ArrayList<>(Arrays.asList("32", "42", "57", "62", "78"));
    /**
     * Keyed by the first field of each line; as a HashMap, it gives no defined order in which the
     * per-type files are written.
     */
    private final HashMap<String, LinhaArquivos> mapLinhasArquivo = new HashMap<>();
    private File arquivo;

    public QuebradorDeArquivo setArquivo(File arquivo) {
        this.arquivo = arquivo;
        return this;
    }

    public void executar() throws Exception {
        this.montarMapLinhasArquivo();
        this.criarArquivos();
    }

    private void montarMapLinhasArquivo() throws Exception {
        // With no file or a missing one the map stays empty, so executar writes nothing.
        if (this.arquivo == null || !this.arquivo.exists()) {
            return;
        }

        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;

        try {
            String encoding = Utils.obterEncodeDoArquivo(this.arquivo);
            // An empty encoding from detection falls back to UTF-8.
            inputStreamReader = new InputStreamReader(Files.newInputStream(this.arquivo.toPath()), encoding.isEmpty() ? "UTF-8" : encoding);
            bufferedReader = new BufferedReader(inputStreamReader);

            int countLinha = 0;
            String linha;
            while ((linha = bufferedReader.readLine()) != null) {
                // Counted before blank lines are skipped, so the number in error messages matches
                // the physical line.
                countLinha++;

                if (linha.isEmpty()) {
                    continue;
                }

                try {
                    // A line too short for the indexes used below throws here, and the catch logs
                    // it and drops only that line.
                    String[] linhaSplit = linha.split("\\|");
                    String idAtual = linhaSplit[0];

                    if (this.isIdInvalido(idAtual)) {
                        continue;
                    }

                    if (idAtual.equals("Comando")) {
                        String idComando = linhaSplit[1];
                        String acaoComando = linhaSplit[2];
                        if (this.mapLinhasArquivo.containsKey(idComando)) {
                            // A command is put before the lines already collected, and the last
                            // command seen for a type decides its podeQuebrar.
                            this.mapLinhasArquivo.get(idComando).linhas.add(0, linha);
                            this.mapLinhasArquivo.get(idComando).podeQuebrar = this.podeQuebrarComComando(acaoComando);
                        } else {
                            this.mapLinhasArquivo.put(idComando, new LinhaArquivos(idComando, linha, this.podeQuebrarComComando(acaoComando)));
                        }
                    } else {
                        if (this.mapLinhasArquivo.containsKey(idAtual)) {
                            this.mapLinhasArquivo.get(idAtual).linhas.add(linha);
                        } else {
                            boolean podeQuebrar = !this.listaIdsNaoQuebrar.contains(idAtual);
                            this.mapLinhasArquivo.put(idAtual, new LinhaArquivos(idAtual, linha, podeQuebrar));
                        }
                    }
                } catch (Exception e) {
                    MyLogger.exibirMensagemNoLog("Erro na linha " + countLinha + " (" + linha + "): " + e.getMessage());
                }
            }
        } finally {
            if (bufferedReader != null) bufferedReader.close();
            if (inputStreamReader != null) inputStreamReader.close();
        }
    }

    private boolean isIdInvalido(String id) {
        if (id.isEmpty()) return true;
        if (id.contains(".")) return true;
        if (id.equals("01")) return true;
        return false;
    }

    private void criarArquivos() throws Exception {
        this.criarArquivoPedidoItemPedido();

        // Each pass takes any entry, writes it and removes it until the map is empty; if a write
        // throws, the remaining entries are not written.
        while (!this.mapLinhasArquivo.entrySet().isEmpty()) {
            Optional<Map.Entry<String, LinhaArquivos>> entry = this.mapLinhasArquivo.entrySet().stream().findFirst();
            LinhaArquivos linhaArquivos = entry.get().getValue();
            this.criarArquivoNovo(linhaArquivos.nomeArquivo, linhaArquivos.linhas, linhaArquivos.podeQuebrar);
            this.mapLinhasArquivo.remove(entry.get().getKey());
        }
    }

    private void criarArquivoPedidoItemPedido() throws Exception {
        // Without both orders and items nothing is joined: their lines stay in the map and get
        // files of their own.
        if (!this.mapLinhasArquivo.containsKey("16")) {
            return;
        }
        if (!this.mapLinhasArquivo.containsKey("17")) {
            return;
        }
        try {
            List<String> listaLinhasParaGravar = new ArrayList<>();

            // These are the map's own lists and are changed in place below; the finally block then
            // drops them from the map.
            List<String> linhasPedidos = this.mapLinhasArquivo.get("16").linhas;
            List<String> linhasTodosItens = this.mapLinhasArquivo.get("17").linhas;

            List<String> linhasGrades = new ArrayList<>();
            if (this.mapLinhasArquivo.containsKey("26")) {
                linhasGrades = this.mapLinhasArquivo.get("26").linhas;
            }

            // Command lines (Comando|id|acao) head their lists: they go first, as they are.
            for (List<String> linhas : Arrays.asList(linhasPedidos, linhasTodosItens, linhasGrades)) {
                while (!linhas.isEmpty() && linhas.get(0).startsWith("Comando")) {
                    listaLinhasParaGravar.add(linhas.remove(0));
                }
            }

            for (String linhaPedido : linhasPedidos) {
                listaLinhasParaGravar.add(linhaPedido);

                // The -1 limit keeps trailing empty fields, so field 18 (expected item count)
                // exists even when it is blank.
                String[] splitLinhaPedido = linhaPedido.split("\\|", -1);
                String idPedidoTabPedido = splitLinhaPedido[1];
                String codPedidoTabPedido = splitLinhaPedido[2];
                String qtdeItens = splitLinhaPedido[18];

                // A count of 0 scans every item; a count of 3 stops the scan once the third match
                // is found.
                int qtde = 0;
                if (!qtdeItens.isEmpty()) {
                    qtde = Integer.parseInt(qtdeItens);
                }

                List<String> itensDestePedido = new ArrayList<>();
                List<String> codItensPedido = new ArrayList<>();

                for (String linhaItem : linhasTodosItens) {
                    String[] splitLinhaItem = linhaItem.split("\\|", -1);

                    String idPedidoTabItemPedido = splitLinhaItem[10];
                    String codPedidoTabItemPedido = splitLinhaItem[3];
                    // Items are matched by item field 10 against order field 1 when both are
                    // filled; otherwise item field 3 is compared with order field 2.
                    if (!idPedidoTabPedido.isEmpty() && !idPedidoTabItemPedido.isEmpty()) {
                        if (idPedidoTabItemPedido.equals(idPedidoTabPedido)) {
                            itensDestePedido.add(linhaItem);
                            // Item field 1 is later compared with grade field 2 to pick this
                            // order's grades.
                            codItensPedido.add(splitLinhaItem[1]);
                        }
                    } else if (codPedidoTabItemPedido.equals(codPedidoTabPedido)) {
                        itensDestePedido.add(linhaItem);
                        codItensPedido.add(splitLinhaItem[1]);
                    }

                    if (qtde > 0 && qtde == itensDestePedido.size()) {
                        break;
                    }
                }

                listaLinhasParaGravar.addAll(itensDestePedido);

                // Removing claimed items keeps later orders from taking them and leaves only
                // unmatched items for the tail of the file.
                for (String linhaItemRemover : itensDestePedido) {
                    linhasTodosItens.remove(linhaItemRemover);
                }

                List<String> gradesDestePedido = new ArrayList<>();
                for (String linhaItemGrade : linhasGrades) {
                    for (String codigo : codItensPedido) {
                        String[] splitLinhaItemGrade = linhaItemGrade.split("\\|");
                        if (splitLinhaItemGrade[2].equals(codigo)) {
                            gradesDestePedido.add(linhaItemGrade);
                        }
                    }
                }

                listaLinhasParaGravar.addAll(gradesDestePedido);

                for (String linhaGradeRemover : gradesDestePedido) {
                    linhasGrades.remove(linhaGradeRemover);
                }
            }

            // Items and grades of orders that are not in the file follow the orders.
            listaLinhasParaGravar.addAll(linhasTodosItens);
            listaLinhasParaGravar.addAll(linhasGrades);

            this.criarArquivoNovo("16-17-26", listaLinhasParaGravar, true);
        } finally {
            this.mapLinhasArquivo.remove("16");
            this.mapLinhasArquivo.remove("17");
            this.mapLinhasArquivo.remove("26");
        }
    }

    private void criarArquivoNovo(String nomeArquivo, List<String> lista, boolean podeQuebrar) throws Exception {
        // An empty list produces no file.
        if (lista.isEmpty()) return;

        if (podeQuebrar && (lista.size() >= Configuracao.getInstance().obterMaximoLinhasPorArquivo())) {
            List<String> temp = new ArrayList<>();

            String linhaComando = "";
            // Chunk numbers start at 1000 and appear in the file names, giving _1000, _1001 and so
            // on.
            int contador = 1000;
            for (String linha : lista) {
                if (linha.isEmpty()) continue;

                if (linha.startsWith("Comando")) {
                    linhaComando = linha;
                }

                boolean isLinhaComposicaoPedido = linha.startsWith("17|") || linha.startsWith("26|");
                if (temp.size() >= Configuracao.getInstance().obterMaximoLinhasPorArquivo() && !isLinhaComposicaoPedido) {
                    String file = nomeArquivo + "_" + contador + "_" + DateUtils.dateTimeNomeToString(DateUtils.getNow());
                    this.escreverArquivo(file, temp);

                    temp = new ArrayList<>();
                    if (!linhaComando.isEmpty()) {
                        // Each new chunk repeats the last command line seen, so every chunk
                        // carries it.
                        temp.add(linhaComando);
                    }
                    temp.add(linha);

                    contador++;
                } else {
                    temp.add(linha);
                }
            }

            String file = nomeArquivo + "_" + contador + "_" + DateUtils.dateTimeNomeToString(DateUtils.getNow());
            this.escreverArquivo(file, temp);

            // Only the last chunk's size is logged, and it includes the version line added by
            // escreverArquivo.
            MyLogger.exibirMensagemNoLog("Criado arquivo " + nomeArquivo + " com " + temp.size() + " linhas.");
        } else {
            String file = nomeArquivo + "_" + DateUtils.dateTimeNomeToString(DateUtils.getNow());
            this.escreverArquivo(file, lista);

            MyLogger.exibirMensagemNoLog("Criado arquivo " + nomeArquivo + " com " + lista.size() + " linhas.");
        }
    }

    private void escreverArquivo(String nomeArquivo, List<String> lista) throws Exception {
        // Inserts into the caller's list itself, so its size grows by one after the call.
        lista.add(0, Const.versaoSincronizador);
        new Escritor()
                .comNomeArquivo(nomeArquivo)
                .comConteudo(lista)
                .sobrescreverConteudo()
                .noDiretorio(Const.DIR_PASTA_ARQUIVOS_ENVIAR_TEMP)
                .gravar();
    }

    /**
     * Only the action naoexcluir, in any case, allows splitting; any other action turns it off.
     */
    private boolean podeQuebrarComComando(String acao) {
        return acao.equalsIgnoreCase("naoexcluir");
    }

}
