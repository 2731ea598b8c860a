/*
 * Runs a single search script against the configured source as a test. The script comes either as
 * text through setScript or from a named file in the search-tables folder through setArquivo, and
 * the last setter called decides which one is used. executar dispatches in the same order as the
 * generator and shows any failure in an error dialog instead of throwing.
 */
package br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.SqlUtils.SqlUtils;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.Erp_Sankhya.ConstrutorArquivoBuscaSankhya;
import br.com.fennofen.sincronizador.Negocio.geracao_arquivo_busca.MongoDB.ConstrutorArquivoBuscaMongoDB;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;
import br.com.fennofen.sincronizador.infraestrutura.Utils.FileUtils;
import br.com.fennofen.sincronizador.infraestrutura.Utils.LeitorTxt;

import java.io.File;
import java.util.List;

// classe responsável por verificar se o arquivo de busca está funcionando
public class TestadorScriptBuscaDB {

    private String script;

    public TestadorScriptBuscaDB setScript(String script) {
        this.script = script;
        return this;
    }


    public TestadorScriptBuscaDB setArquivo(String nomeArquivo) throws Throwable {

        // If the returned array is empty, arquivos[0] throws ArrayIndexOutOfBoundsException to the
        // caller of setArquivo.
        File[] arquivos = FileUtils.listarArquivosPorNome(nomeArquivo, "Tabelas de busca ao ERP");

        List<String> linhasDoScript = new LeitorTxt().setArquivo(arquivos[0]).executar();

        // The file goes through the same formatting as a generation run, so the test sees the SQL
        // a real run would execute.
        this.script = SqlUtils.obterSqlFormatado(linhasDoScript);

        return this;
    }


    // método que executa o teste do script na base configurada
    public void executar() {

        try {

            if (Configuracao.getInstance().isERPSankhya()) {
                // Builders are created without any setter, so testarScript runs with default flags
                // and no progress controller, and the SQL builder is given no Statement.
                new ConstrutorArquivoBuscaSankhya().testarScript(script);
                return;
            }

            if (Configuracao.getInstance().isBancoMongoDB()) {
                new ConstrutorArquivoBuscaMongoDB().testarScript(script);
                return;
            }

            if (Configuracao.getInstance().isBancoDBF()) {
                new ConstrutorArquivoBuscaDBF().testarScript(script);
                return;
            }


            // significa que a solução está utilizando um banco SQL
            new ConstrutorArquivoBuscaSQL().testarScript(script);

        } catch (Throwable e) {
            // All Throwables end here, so executar never throws.
            MyLogger.exibirErroCompletoNoDialog("Aconteceu o erro ao executar o script.", e);
        }

    }

}
