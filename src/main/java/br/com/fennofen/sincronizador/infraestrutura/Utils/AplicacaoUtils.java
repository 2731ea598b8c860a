/*
 * Keeps the sincronizador to one running instance by holding two guards for the life of the
 * process: a ServerSocket bound to the configured port, when one is configured, and an exclusive
 * FileLock on a lock file in a shared directory. podeExecutarAplicacao acquires them in that order
 * and keeps them in static fields. It then registers a shutdown hook once, so that
 * liberarRecursosDeInstanciaUnica releases both guards, deletes the lock file and resets the
 * fields. A failed bind or a lock held elsewhere is reported as an already open instance; any
 * other error is logged as a startup failure.
 */
package br.com.fennofen.sincronizador.infraestrutura.Utils;

import br.com.fennofen.sincronizador.Negocio.Config.Configuracao;
import br.com.fennofen.sincronizador.infraestrutura.Logger.MyLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class AplicacaoUtils {

    private static final String NOME_PASTA_DEMANDER = "Demander";
    private static final String NOME_PASTA_SINCRONIZADOR = "Sincronizador";
    private static final String NOME_LOCK_GLOBAL = "sincronizador.lock";
    private static final String PREFIXO_LOCK_PORTA = "sincronizador-porta-";
    private static final String EXTENSAO_LOCK = ".lock";

    /**
     * These handles must stay referenced while the process runs, because closing the socket or the
     * lock's channel gives up the guard.
     */
    private static ServerSocket serverSocket;
    private static RandomAccessFile arquivoRandomAccessLock;
    private static FileChannel fileChannelLock;
    private static FileLock fileLock;
    private static File arquivoLock;

    /**
     * Set only after tryLock succeeds. Cleanup also reads it to decide whether to delete the lock
     * file, so an instance that failed to lock never deletes a file held by another process.
     */
    private static boolean lockArquivoAdquirido = false;
    /**
     * Prevents a second hook from being added when the guards are acquired again later in the same
     * JVM.
     */
    private static boolean shutdownHookRegistrado = false;

    /**
     * Returns true only when both the port and the file lock were acquired. On any failure it
     * releases whatever was already taken. mostrarMensagem only controls the user notice. A call
     * made while this JVM already holds them counts as an open instance and leaves them held.
     */
    public static boolean podeExecutarAplicacao(boolean mostrarMensagem) {
        // This JVM already holds the guards, which counts as an open instance and leaves them
        // held.
        if (lockArquivoAdquirido) {
            mostrarMensagemAplicacaoAberta(mostrarMensagem);
            return false;
        }
        try {
            // The port is tried first, so when it is taken the call fails before the lock file is
            // created or opened.
            if (Configuracao.getInstance().existePortaSocketJavaConfigurada()) {
                adquirirSocketDaPortaConfigurada();
            }

            adquirirFileLock();
            registrarShutdownHook();
            return true;
        }
        catch (InstanciaJaAbertaException e) {
            // Closes the socket or file handles opened before the failure, so a later attempt
            // starts from a reset state.
            liberarRecursosDeInstanciaUnica();
            mostrarMensagemAplicacaoAberta(mostrarMensagem);
            return false;
        }
        catch (Exception e) {
            liberarRecursosDeInstanciaUnica();
            MyLogger.exibirErroCompletoNoLog(e);
            mostrarMensagemFalhaInicializacao(mostrarMensagem);
            return false;
        }
    }

    /**
     * The ServerSocket is stored before bind, so cleanup can close it even when binding fails. A
     * BindException, meaning the port is already in use, is treated as another instance; other I/O
     * errors propagate and count as startup failures.
     */
    private static void adquirirSocketDaPortaConfigurada() throws Exception {
        serverSocket = new ServerSocket();
        try {
            serverSocket.bind(new InetSocketAddress(Configuracao.getInstance().obterPortaSocketJava()));
        }
        catch (BindException e) {
            throw new InstanciaJaAbertaException("Aplicacao ja esta aberta.");
        }
    }

    private static void adquirirFileLock() throws Exception {
        arquivoLock = obterArquivoLock();

        File diretorioLock = arquivoLock.getParentFile();
        // Creates the whole directory chain when it is missing. If mkdirs returns false, that is a
        // startup failure, not an open instance.
        if (diretorioLock != null && !diretorioLock.exists()) {
            if (!diretorioLock.mkdirs()) {
                throw new IOException("Nao foi possivel criar diretorio de lock: " + diretorioLock.getAbsolutePath());
            }
        }

        arquivoRandomAccessLock = new RandomAccessFile(arquivoLock, "rw");
        fileChannelLock = arquivoRandomAccessLock.getChannel();
        try {
            // tryLock returns null when another process holds the lock. It throws
            // OverlappingFileLockException when this JVM already holds an overlapping lock. Both
            // cases mean an instance is open.
            fileLock = fileChannelLock.tryLock();
        }
        catch (OverlappingFileLockException e) {
            throw new InstanciaJaAbertaException("Aplicacao ja esta aberta.");
        }
        if (fileLock == null) {
            throw new InstanciaJaAbertaException("Aplicacao ja esta aberta.");
        }

        lockArquivoAdquirido = true;
    }

    /**
     * Example: with port 5000 configured the file is sincronizador-porta-5000.lock, so instances
     * configured with different ports use different lock files and can run side by side.
     */
    private static File obterArquivoLock() {
        File diretorioLock = obterDiretorioGlobalDeLock();

        if (Configuracao.getInstance().existePortaSocketJavaConfigurada()) {
            int porta = Configuracao.getInstance().obterPortaSocketJava();
            return new File(diretorioLock, PREFIXO_LOCK_PORTA + porta + EXTENSAO_LOCK);
        }

        // Sem porta configurada, usa um único arquivo de lock no diretório global.
        return new File(diretorioLock, NOME_LOCK_GLOBAL);
    }

    /**
     * Takes the first non-blank value among ProgramData, ALLUSERSPROFILE and the JVM temp
     * directory, then appends Demander/Sincronizador beneath it.
     */
    private static File obterDiretorioGlobalDeLock() {
        String programData = System.getenv("ProgramData");
        if (programData != null && !programData.trim().isEmpty()) {
            return new File(new File(programData, NOME_PASTA_DEMANDER), NOME_PASTA_SINCRONIZADOR);
        }

        String programDataAntigo = System.getenv("ALLUSERSPROFILE");
        if (programDataAntigo != null && !programDataAntigo.trim().isEmpty()) {
            return new File(new File(programDataAntigo, NOME_PASTA_DEMANDER), NOME_PASTA_SINCRONIZADOR);
        }

        return new File(new File(System.getProperty("java.io.tmpdir"), NOME_PASTA_DEMANDER), NOME_PASTA_SINCRONIZADOR);
    }

    private static void registrarShutdownHook() {
        if (shutdownHookRegistrado) return;
        // The hook runs when the JVM shuts down normally, including after System.exit, and
        // releases the guards held at that moment.
        Runtime.getRuntime().addShutdownHook(new Thread(AplicacaoUtils::liberarRecursosDeInstanciaUnica));
        shutdownHookRegistrado = true;
    }

    /**
     * Each step has its own try, so a failure in one does not skip the others. The lock is
     * released before its channel and file are closed, and the socket is closed independently.
     */
    private static void liberarRecursosDeInstanciaUnica() {
        try {
            if (fileLock != null) fileLock.release();
        }
        catch (Exception ignore) {
        }

        try {
            if (fileChannelLock != null) fileChannelLock.close();
        }
        catch (Exception ignore) {
        }

        try {
            if (arquivoRandomAccessLock != null) arquivoRandomAccessLock.close();
        }
        catch (Exception ignore) {
        }

        try {
            if (serverSocket != null) serverSocket.close();
        }
        catch (Exception ignore) {
        }

        try {
            // The file is deleted only when this process held the lock, so a losing instance never
            // removes the file of the instance that won.
            if (lockArquivoAdquirido && arquivoLock != null) {
                arquivoLock.delete();
            }
        }
        catch (Exception ignore) {
        }

        // Resetting every field returns the class to its initial state, which lets
        // podeExecutarAplicacao try again.
        fileLock = null;
        fileChannelLock = null;
        arquivoRandomAccessLock = null;
        serverSocket = null;
        arquivoLock = null;
        lockArquivoAdquirido = false;
    }

    private static void mostrarMensagemAplicacaoAberta(boolean mostrarMensagem) {
        if (mostrarMensagem) {
            MyLogger.mostrarInfo("Aplicacao ja esta aberta.");
        }
    }

    private static void mostrarMensagemFalhaInicializacao(boolean mostrarMensagem) {
        if (mostrarMensagem) {
            MyLogger.mostrarInfo("Falha ao iniciar o sincronizador. Verifique o log.");
        }
    }

    private static class InstanciaJaAbertaException extends Exception {
        private InstanciaJaAbertaException(String message) {
            super(message);
        }
    }

    /**
     * Compares each argument with argumento after trimming and upper-casing both, so " -gui "
     * matches "-GUI". A null array gives false, but a null element or a null argumento throws
     * NullPointerException.
     */
    public static boolean existeArgParaProcessar(String[] args, String argumento) {
        if (args == null) return false;
        for (String item : args) {
            String argumentoNoArray = item.toUpperCase().trim();
            String argumentoComparacao = argumento.toUpperCase().trim();
            if (argumentoNoArray.equals(argumentoComparacao)) {
                return true;
            }
        }
        return false;
    }

}
