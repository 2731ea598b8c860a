package br.com.fennofen.sincronizador.Aplicacao.Telas;

import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.abrir;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.esperar;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.naTela;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.PastaDeTrabalho;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class TelaAtualizacaoTest {

    @Test
    @SuppressWarnings("removal")
    void baixaOAtualizadorEANovaVersaoEChamaOAtualizador() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        byte[] atualizador = conteudo(30000, 1);
        byte[] novaVersao = conteudo(70000, 2);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servir(servidor, "/update.jar", atualizador);
        servir(servidor, "/Sincronizador.jar", novaVersao);
        servidor.start();

        // After the downloads the controller runs "java -jar update.jar ..." and ends the JVM; the
        // command is kept here and refused, so the test JVM stays.
        List<String> comandos = new CopyOnWriteArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExec(String cmd) {
                comandos.add(cmd);
                throw new SecurityException("sem processos no teste");
            }
        });

        String base = "http://localhost:" + servidor.getAddress().getPort();
        Const.urlAtualizadorDeVersao = base + "/update.jar";
        Const.urlNovaVersaoSincronizador = base + "/Sincronizador.jar";
        TelaAtualizacao tela = abrir(() -> new TelaAtualizacao(true));
        esperar(() -> !comandos.isEmpty() && tela.progress_download_atualizador.getValue() == 100 && tela.progress_download_nova_versao.getValue() == 100);

        assertArrayEquals(atualizador, Files.readAllBytes(new File("update.jar").toPath()));
        assertArrayEquals(novaVersao, Files.readAllBytes(new File("Sincronizador_new.jar").toPath()));
        assertEquals("O sincronizador será reiniciado!", tela.label_descricao_final.getText());
        assertEquals("java", comandos.get(0));
        naTela(tela::dispose);
        servidor.stop(0);
    }

    private static byte[] conteudo(int tamanho, int semente) {
        byte[] b = new byte[tamanho];
        for (int i = 0; i < tamanho; i++) {
            b[i] = (byte) (i * semente);
        }
        return b;
    }

    private static void servir(HttpServer servidor, String caminho, byte[] corpo) {
        servidor.createContext(caminho, troca -> {
            troca.sendResponseHeaders(200, corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        });
    }
}
