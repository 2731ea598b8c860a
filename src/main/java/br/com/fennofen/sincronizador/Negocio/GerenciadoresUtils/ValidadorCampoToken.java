/*
 * Checks that a token is filled in and that its Base64-decoded text contains "||". Any failure,
 * including text that is not valid Base64, is thrown as the same "not registered" exception.
 */
package br.com.fennofen.sincronizador.Negocio.GerenciadoresUtils;

import java.util.Base64;

public class ValidadorCampoToken {

    public static void validarPreenchimetoToken(String token) throws Exception {
        if (token == null || token.equals("")) {
            throw new Exception("O campo token deve estar preenchido!");
        } else {
            try {
                String teste = new String(Base64.getDecoder().decode(token));
                if (!teste.contains("||")) {
                    throw new Exception("Este token não está registrado no sistema!");
                }
            } catch (Exception e) {
                throw new Exception("Este token não está registrado no sistema!");
            }
        }
    }
}
