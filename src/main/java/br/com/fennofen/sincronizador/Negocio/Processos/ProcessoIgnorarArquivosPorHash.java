/*
 * Sends an MD5 hash for each pending file to a hash-analysis web service and moves the files it
 * reports as duplicates out of the temp upload folder. executar lists the temp folder and stops if
 * it is empty. Otherwise it builds the JSON body, posts it, and parses the "ignorados" reply,
 * moving each matching file to the sent folder. It then writes a padded table of the moved files
 * to the log. Call setLote before executar, since the batch value goes into every request.
 */
package br.com.fennofen.sincronizador.Negocio.Processos;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.MD5.CriadorMD5;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.NetworkInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class ProcessoIgnorarArquivosPorHash {

    /**
     * Batch identifier sent as "lote" in the request body; nothing but setLote assigns it.
     */
    private String lote;

    public ProcessoIgnorarArquivosPorHash setLote(String lote) {
        this.lote = lote;
        return this;
    }

    public ProcessoIgnorarArquivosPorHash() {
    }

    /**
     * Any failure is printed and swallowed, including an HTTP error status or a malformed reply,
     * and files not yet moved stay in the temp folder for the next run.
     */
    public void executar() {
        try {
            File[] arquivosPastaTemp = ProcessosUtils.obterArquivosParaEnviarDaPastaTemp();
            if(arquivosPastaTemp.length == 0) {
                return;
            }
            JSONObject json = montarJsonBodyRequest();
            HttpURLConnection request = requisitarWebservice(json.toString());
            List<ArquivoIgnorado> listaArquivosIgnorados = moverArquivosIgnorados(request);
            montarLogDetalhadoDosArquivosIgnorados(listaArquivosIgnorados);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the temp folder again and builds one entry per file: its MD5 from CriadorMD5, its byte
     * length as a string, and its name. These sit alongside the batch, synchronizer version and
     * MAC address.
     */
    private JSONObject montarJsonBodyRequest() throws Exception {
        File[] arquivosPastaTemp = ProcessosUtils.obterArquivosParaEnviarDaPastaTemp();
        JSONObject json = new JSONObject();
        json.put("lote", lote);
        json.put("versaoSincronizador", Const.versaoSincronizador);
        json.put("mac", NetworkInfoUtils.getMacAddress());
        JSONArray jsonArray = new JSONArray();
        for (File arquivo : arquivosPastaTemp) {
            JSONObject jsonArq = new JSONObject();
            String hashArquivo = new CriadorMD5()
                    .setArquivo(arquivo)
                    .executar();
            jsonArq.put("hash", hashArquivo);
            jsonArq.put("tamanho", String.valueOf(arquivo.length()));
            jsonArq.put("nome", arquivo.getName());
            jsonArray.put(jsonArq);
        }
        json.put("arquivos", jsonArray);
        return json;
    }

    /**
     * The token is sent as a query parameter appended to the configured host. Only the body is
     * written here; the caller reads the response through the returned connection.
     */
    private HttpURLConnection requisitarWebservice(String body) throws Exception {
        String hostComToken = Configuracao.getInstance().obterHostAnaliseDeHash() +
                "?token=" +
                Configuracao.getInstance().obterToken();

        URL url = new URL(hostComToken);
        HttpURLConnection request = (HttpURLConnection) url.openConnection();
        request.setRequestMethod("POST");
        request.addRequestProperty("Content-Type", "application/json; charset=utf-8");
        request.addRequestProperty("Accept", "application/json");
        request.setDoOutput(true);
        try(OutputStream os = request.getOutputStream()) {
            byte[] input = body.getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
        }
        return request;
    }

    /**
     * getInputStream throws on an HTTP error status, so nothing is moved then. The whole JSON
     * reply must be on the first line; an empty body makes readLine return null and trim throw.
     * Each "ignorados" entry needs string fields nome, data and id. A name that matches no temp
     * file is neither moved nor logged, and a name that matches several files adds one row per
     * file. Files moved before a failing entry stay moved.
     */
    private List<ArquivoIgnorado> moverArquivosIgnorados(HttpURLConnection conexao) throws Exception {
        try(BufferedReader leitorResposta = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8))) {
            List<ArquivoIgnorado> listaNomeArquivosMovidos = new ArrayList<>();
            String responseLine = leitorResposta.readLine();
            JSONObject jsonRetorno = new JSONObject(responseLine.trim());
            JSONArray jsonArrayIgnorados = jsonRetorno.getJSONArray("ignorados");
            for(int i = 0; i < jsonArrayIgnorados.length(); i++) {
                JSONObject jsonObjectArquivo = jsonArrayIgnorados.getJSONObject(i);
                String nomeArquivo = jsonObjectArquivo.getString("nome");
                String data = jsonObjectArquivo.getString("data");
                String id = jsonObjectArquivo.getString("id");
                ArquivoIgnorado arquivoIgnorado = new ArquivoIgnorado(nomeArquivo, data, id);
                File[] arquivos = FileUtils.obterArquivo(new Diretorio().obterDiretorioPadraoPastaTemp(), nomeArquivo);
                for (File arquivo : arquivos) {
                    listaNomeArquivosMovidos.add(arquivoIgnorado);
                    ProcessosUtils.moverArquivoEnviarTempParaEnviados(arquivo);
                }
            }
            return listaNomeArquivosMovidos;
        }
    }

    private void montarLogDetalhadoDosArquivosIgnorados(List<ArquivoIgnorado> listaArquivosIgnorados) {
        // Nothing is logged when no file was moved.
        if(listaArquivosIgnorados.isEmpty()) {
            return;
        }
        StringBuilder mensagem = new StringBuilder();
        mensagem.append("Arquivos ignorados.").append("\n");
        mensagem.append("Por questões de desempenho o Demander ignorou a importação dos arquivos idênticos (mesmo hashMD5) que já foram transmitidos nas últimas horas:").append("\n").append("\n");
        // The name column is as wide as the longest name plus two. Example: names of 25 and 10
        // characters give 27, so the 19-character header and the 13-character row " * " plus the
        // short name are both padded with spaces to 27.
        int maiorTamNomeArquivo = 0;
        for(ArquivoIgnorado arquivoIgnorado : listaArquivosIgnorados) {
            if(arquivoIgnorado.nome.length() > maiorTamNomeArquivo) {
                maiorTamNomeArquivo = arquivoIgnorado.nome.length();
            }
        }
        maiorTamNomeArquivo += 2;
        String nomeTituloExibicao = "   Nome do arquivo ";
        String dataTituloExibicao = "   Data do envio";
        String idTituloExibicao = "   Id da importação";
        while(nomeTituloExibicao.length() < maiorTamNomeArquivo) {
            nomeTituloExibicao += " ";
        }
        // The date and id columns are padded to 20 characters. Longer values are kept whole and
        // make their row wider.
        while(dataTituloExibicao.length() < 20) {
            dataTituloExibicao += " ";
        }
        while(idTituloExibicao.length() < 20) {
            idTituloExibicao += " ";
        }
        mensagem.append(String.format(" %s | %s | %s ", nomeTituloExibicao, dataTituloExibicao, idTituloExibicao)).append("\n");
        for(ArquivoIgnorado arquivoIgnorado : listaArquivosIgnorados) {
            String nomeExibicao = " * " + arquivoIgnorado.nome;
            String dataExibicao = arquivoIgnorado.data;
            String idExibicao = arquivoIgnorado.id;
            while (nomeExibicao.length() < maiorTamNomeArquivo) {
                nomeExibicao += " ";
            }
            while (dataExibicao.length() < 20) {
                dataExibicao += " ";
            }
            while (idExibicao.length() < 20) {
                idExibicao += " ";
            }
            mensagem.append(String.format(" %s | %s | %s ", nomeExibicao, dataExibicao, idExibicao)).append("\n");
        }
        mensagem.append("\n").append("\n");
        mensagem.append("Sugerimos que você ajuste a integração para enviar apenas arquivos com alterações ou aumentar o intervalo de envios para o Demander.");
        MyLogger.exibirMensagemNoLog(mensagem.toString());
    }



}
