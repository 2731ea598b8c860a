/*
 * Tests the layout integrations that unpack zips found in "Buscados" during a search. Each test
 * picks a layout type through the configuration, puts zips there, runs buscar and checks where the
 * files end up, that the source zip moved to "Arquivos Zip" and which last-search date was saved.
 * The helpers build zips in memory, list their entries and read the saved date back from the
 * properties file.
 */
package br.com.fennofen.sincronizador.Negocio.Integracao;

import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.arquivos;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscado;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.buscar;
import static br.com.fennofen.sincronizador.Negocio.Integracao.RetornoDaBusca.preparar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.infraestrutura.DiretorioUtils.Diretorio;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The layout integrations ("Tipo leiaute integracao"), as the search runs them on the zips in "Buscados". */
class IntegracaoLeiautesTest {

    /**
     * Content of the "_dataHoraSincronizacao" entry; the asserts show its last field, "2024-05-02
     * 10:20:30", becomes the saved last-search date.
     */
    static final String DADOS = "DADOS_SINCRONIZACAO|C:\\sinc\\|Aplicacao-Desktop|2024-05-02 10:20:30";
    /**
     * A known earlier date, so a test can tell whether the search saved a new date or left this
     * one.
     */
    static final String DATA_ANTERIOR = "Data da ultima busca no DEMANDER=2000-01-01 00:00:01";

    /**
     * Each call prepares a fresh configuration with the given type and the earlier date.
     */
    static void leiaute(int tipo) throws Exception {
        preparar("Tipo leiaute integracao=" + tipo, DATA_ANTERIOR);
    }

    /** A zip in "Buscados": entry names, each followed by its content. */
    static void zip(String nome, String... entradas) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(Diretorio.obterDiretorioPadraoPastaBuscados(), nome)))) {
            // The arguments are read in pairs, so an odd count makes entradas[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < entradas.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entradas[i]));
                zip.write(entradas[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    static List<String> entradas(String zip) throws Exception {
        try (ZipFile arquivo = new ZipFile(zip)) {
            // The names are sorted so the assertions do not depend on the order in which entries
            // were written.
            return arquivo.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    /** The date of the last search, as saved in the configuration file. */
    static String dataSalva() throws Exception {
        // This returns "" when the line is missing, so a missing date fails the comparison instead
        // of throwing.
        return Files.readAllLines(Path.of(Const.DIR_CONFIGURACAO_PROPERTIES)).stream()
                .filter(l -> l.startsWith("Data da ultima busca no DEMANDER=")).findFirst().orElse("");
    }

    @Test
    void logicaPoeOsArquivosDoZipEmBuscados() throws Exception {
        leiaute(5);
        // Only the data entries should reach "Buscados"; the date entry is consumed and does not
        // appear there.
        zip("retorno.zip", "pedidos.txt", "16|1|", "clientes.txt", "18|7|", "retorno_dataHoraSincronizacao.txt", DADOS);
        buscado("vazio.zip");

        buscar();

        assertEquals(List.of("clientes.txt", "pedidos.txt"), arquivos("Arquivos/Buscados"));
        assertEquals("16|1|", Files.readString(Path.of(Diretorio.obterDiretorioPadraoPastaBuscados(), "pedidos.txt")));
        // The unpacked source zip moves to "Arquivos Zip", leaving "Buscados" with the extracted
        // files only.
        assertEquals(List.of("retorno.zip"), arquivos("Arquivos Zip"));
        // the empty zip is deleted and skipped
        assertFalse(new File(Const.DIR_PASTA_ARQUIVOS_ZIP_EXTRAIDOS, "vazio.zip").exists());
        assertEquals("Data da ultima busca no DEMANDER=2024-05-02 10:20:30", dataSalva());
    }

    @Test
    void delfDistribuiOsArquivosPorFilial() throws Exception {
        leiaute(6);
        // The two names containing a code between dashes should go to a branch folder; "geral.txt"
        // has no such code.
        zip("delf.zip", "clientes-0001-a.txt", "c", "precos-0002-b.txt", "p", "geral.txt", "g", "delf_dataHoraSincronizacao.txt", DADOS);

        buscar();

        // Each file goes under the folder named after its code between dashes, renamed from .txt
        // to .csv, for example "clientes-0001-a.txt" becomes "0001/clientes-0001-a.csv". A name
        // without a code stays at the top, unchanged.
        assertEquals(List.of("0001/clientes-0001-a.csv", "0002/precos-0002-b.csv", "geral.txt"), arquivos("Filial"));
        assertEquals(List.of(), arquivos("Arquivos/Buscados"));
        assertEquals(List.of("delf.zip"), arquivos("Arquivos Zip"));
        assertEquals("Data da ultima busca no DEMANDER=2024-05-02 10:20:30", dataSalva());
    }

    @ParameterizedTest
    @CsvSource({"7, 12-345pdapc_, 12-678pdapc_", "13, 12/345pdapc_, 12/678pdapc_"})
    void infoCompanyFazUmZipPorFilialEVendedor(int tipo, String vendedor1, String vendedor2) throws Exception {
        leiaute(tipo);
        zip("ic.zip", "12-345pedidos.txt", "p", "12-345itens.txt", "i", "12-678fch.txt", "f", "ic_dataHoraSincronizacao.txt", DADOS);

        buscar();

        List<String> zips = arquivos("InfoCompany");
        assertEquals(2, zips.size(), zips.toString());
        // The files are grouped by prefix, "12-345" and "12-678", into one zip per seller.
        assertTrue(zips.get(0).startsWith(vendedor1) && zips.get(1).startsWith(vendedor2), zips.toString());
        assertEquals(List.of("12-345itens.txt", "12-345pedidos.txt"), entradas("InfoCompany/" + zips.get(0)));
        assertEquals(List.of("12-678fch.txt"), entradas("InfoCompany/" + zips.get(1)));
        assertEquals(List.of(), arquivos("Arquivos/Buscados"));
        assertEquals(List.of("ic.zip"), arquivos("Arquivos Zip"));
        assertEquals("Data da ultima busca no DEMANDER=2024-05-02 10:20:30", dataSalva());
    }

    @Test
    void infoCompanyNaoPoeNoZipDeUmVendedorOsArquivosDeOutroQueComecaComOSeuCodigo() throws Exception {
        leiaute(7);
        // The prefixes overlap: "12-34pedidos.txt" also starts with "12-3", so matching by plain
        // startsWith would put it in both zips.
        zip("ic.zip", "12-3pedidos.txt", "p3", "12-34pedidos.txt", "p34", "12-34itens.txt", "i34", "ic_dataHoraSincronizacao.txt", DADOS);

        buscar();

        List<String> zips = arquivos("InfoCompany");
        assertEquals(2, zips.size(), zips.toString());
        // The "12-34" zip sorts first. The "12-3" zip must hold only "12-3pedidos.txt", which
        // shows grouping is by the whole code and not by prefix match.
        assertTrue(zips.get(0).startsWith("12-34pdapc_") && zips.get(1).startsWith("12-3pdapc_"), zips.toString());
        assertEquals(List.of("12-34itens.txt", "12-34pedidos.txt"), entradas("InfoCompany/" + zips.get(0)));
        assertEquals(List.of("12-3pedidos.txt"), entradas("InfoCompany/" + zips.get(1)));
        assertEquals(List.of(), arquivos("Arquivos/Buscados"));
    }

    @ParameterizedTest
    @ValueSource(ints = {5, 6, 7})
    void zipInvalidoVaiParaArquivosZip(int tipo) throws Exception {
        leiaute(tipo);
        // The file has a .zip name but plain-text content, so it cannot be opened as a zip.
        buscado("ruim.zip", "isto nao e um zip");

        buscar();

        assertEquals(List.of(), arquivos("Arquivos/Buscados"));
        // The invalid file is moved to "Arquivos Zip" with its bytes intact instead of being
        // deleted.
        assertEquals(List.of("isto nao e um zip"), Files.readAllLines(Path.of(Const.DIR_PASTA_ARQUIVOS_ZIP, "ruim.zip")));
        // A failed zip yields no synchronization date, so the earlier date stays saved.
        assertEquals(DATA_ANTERIOR, dataSalva());
    }
}
