/*
 * Fills the database connection screen with PostgreSQL settings, tests them against a local
 * erp_teste database, saves, then tries a wrong password. It finally reloads the configuration
 * from its file to check that the saved values survive. Dialogos closes the screen's message boxes
 * and keeps their texts, so the outcome of each Testar conexão can be asserted.
 */
package br.com.fennofen.sincronizador.Aplicacao.Telas;

import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.abrir;
import static br.com.fennofen.sincronizador.Aplicacao.Telas.Janelas.naTela;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.fennofen.sincronizador.Dialogos;
import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.Negocio.Config.Const;
import br.com.fennofen.sincronizador.PastaDeTrabalho;

import org.junit.jupiter.api.Test;

class TelaConfiguracaoConexaoDatabaseTest {

    @Test
    void testaOsCamposNaTelaESalvaTipoUrlUsuarioESenha() throws Exception {
        PastaDeTrabalho.limpar();
        Configuracao.newInstance();
        try (Dialogos dialogos = new Dialogos()) {
            TelaConfiguracaoConexaoDatabase tela = abrir(TelaConfiguracaoConexaoDatabase::new);
            naTela(() -> {
                // Index 3 is the type read back as PostgreSQL after the reload.
                tela.comboTipoBanco.setSelectedIndex(3);
                tela.tfieldUrl.setText("jdbc:postgresql://localhost:5432/erp_teste");
                tela.tfieldUsuario.setText("sincronizador");
                tela.tfieldSenha.setText("sincronizador");
                tela.btnTestarConexao.doClick();
            });
            assertEquals(1, dialogos.textos.size(), dialogos.textos.toString());
            assertTrue(dialogos.textos.get(0).contains("Conectado ao banco de dados PostgreSQL!"), dialogos.textos.toString());
            // a wrong password typed after Salvar is what Testar conexão tries; the saved one stays
            naTela(() -> {
                tela.btnSalvar.doClick();
                tela.tfieldSenha.setText("errada");
                tela.btnTestarConexao.doClick();
            });
            // The first test gives text 0 and the failed one text 2, so one dialog comes between
            // them, after Salvar.
            assertTrue(dialogos.textos.get(2).contains("Falha ao conectar no banco de dados"), dialogos.textos.toString());
            // The wrong password is only typed into the field, so the configuration in memory
            // keeps the saved one.
            assertEquals("sincronizador", Configuracao.getInstance().obterSenhaConexaoDBBusca());
            naTela(tela::dispose);
        }

        // The static fields are blanked first, so the values asserted below can only come from the
        // file that newInstance reads.
        Const.posBancoDadosBusca = 0;
        Const.stringConexaoDB = Const.usuarioBancoDadosBusca = Const.senhaBancoDadosBusca = "";
        Configuracao.newInstance();

        Configuracao c = Configuracao.getInstance();
        assertEquals("PostgreSQL", c.obterDescricaoDoDBDeBusca());
        assertEquals("jdbc:postgresql://localhost:5432/erp_teste", c.obterStringConexaoDBBusca());
        assertEquals("sincronizador", c.obterUsuarioConexaoDBBusca());
        assertEquals("sincronizador", c.obterSenhaConexaoDBBusca());
    }
}
