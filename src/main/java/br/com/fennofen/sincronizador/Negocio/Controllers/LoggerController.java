/*
 * Declares a controller class with no fields or methods.
 */
package br.com.fennofen.sincronizador.Negocio.Controllers;

public class LoggerController {
}
