/*
 * Prepares the working structure on first run: executar(true) creates the working folders and then
 * writes a settings file with fixed starting values, while executar(false) does nothing. The
 * folder names are relative, so they resolve against the process working directory, and folders
 * that already exist are left alone. The default lines use the keys that
 * LeitorArquivoConfigController recognises, and criarStringConfigPadrao passes the lines it builds
 * to escrever through the lista field.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.Utils.Escritor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CriacaoEstruturaInicialController {

    /**
     * criarStringConfigPadrao fills this list and escrever reads it, so escrever only has content
     * after the list has been built.
     */
    private List<String> lista;

    public void executar(boolean precisaCriar) throws Exception {
        if (precisaCriar) {
            // Folders are created first, so the Configuracao directory already exists when the
            // settings file is written into it.
            criarPastas();
            criarStringConfigPadrao();
        }
    }

    public void criarPastas() {
        criarPastasIniciais("Tabelas de busca ao ERP");
        criarPastasIniciais("Tabelas de envio ao ERP");
        criarPastasIniciais("Log");
        criarPastasIniciais("Configuracao");
        criarPastasIniciais("Arquivos");
        criarPastasIniciais("Arquivos BAT");
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_BAT_PRE_ENVIO);
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_BAT_POS_BUSCA);
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_ENVIAR);
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_BUSCADOS);
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_ENVIADOS_DEMANDER);
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_ENVIADOS_ERP);
        criarPastasIniciais(Const.DIR_PASTA_ARQUIVOS_ENVIAR_TEMP);
    }

    private void criarStringConfigPadrao() throws Exception {
        lista = new ArrayList<>();
        lista.add("Token da empresa=");
        // The starting dates and the integer settings are fixed values. The token, URL, user and
        // password start empty, and the reader accepts them as empty strings.
        lista.add("Data do ultimo envio no DEMANDER=2000-01-01 00:00:01");
        lista.add("Data da ultima busca no DEMANDER=2000-01-01 00:00:01");
        lista.add("Data do ultimo envio no ERP=2000-01-01 00:00:01");
        lista.add("Data da ultima busca no ERP=2000-01-01 00:00:01");
        lista.add("Intervalo de cada busca=3");
        lista.add("Intervalo de cada envio=3");
        lista.add("Posicao Ambiente de trabalho=0");
        lista.add("Banco de dados de busca=0");
        lista.add("Url do banco de busca=");
        lista.add("Usuario do banco de busca=");
        lista.add("Senha do banco de busca=");
        // The trailing space disappears when the reader trims the line, which leaves an empty
        // class name.
        lista.add("classNameDB busca= ");
        lista.add("Tipo leiaute integracao=1");
        lista.add("Tipo de retorno de dados=0");
        lista.add("Tempo de espera na conexao com webservice (milis)=1200000");
        // The encoding, detailed-log and try-with-resources values come from the current settings
        // rather than being fixed.
        lista.add("Codificacao do arquivo buscado="+Configuracao.getEncodeArquivoDeBusca());
        lista.add("Linhas por arquivo=5000");
        lista.add("Habilitar log detalhado (0 para nao ou 1 para sim)="+ Const.habilitarLogDetalhado);
        lista.add("# Para versões do JAVA 7 ou superior pode ser habilitado o try-with-resouces. https://docs.oracle.com/javase/tutorial/essential/exceptions/tryResourceClose.html");
        lista.add("Habilitar try with Resources="+Const.habilitarTryWithResources);
        escrever();
    }

    private void criarPastasIniciais(String nomeDaPasta) {
        File pasta = new File(nomeDaPasta);
        if (!pasta.exists()) {
            // mkdirs also creates any missing parent folders, and its boolean result is not
            // checked.
            pasta.mkdirs();

        }
    }
    private void escrever() throws Exception {
        // This uses semSobrescreverConteudo, while EscritorArquivoConfigController asks for
        // overwriting.
        new Escritor().comNomeArquivo("Configuracao").naExtensao("properties").noDiretorio("Configuracao").comConteudo(lista).semSobrescreverConteudo().gravar();
    }
}
