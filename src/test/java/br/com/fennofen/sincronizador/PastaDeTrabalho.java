/*
 * Gives tests their working folder and empties it. It refuses unless the current directory is
 * named "trabalho", so a run from any other directory deletes nothing.
 */
package br.com.fennofen.sincronizador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The folder the tests run in (surefire's workingDirectory, target/trabalho): emptied before each test. */
public final class PastaDeTrabalho {

    private PastaDeTrabalho() {
    }

    public static File raiz() {
        // The empty path made absolute is the JVM's current directory.
        return new File("").getAbsoluteFile();
    }

    public static void limpar() throws IOException {
        File raiz = raiz();
        if (!raiz.getName().equals("trabalho")) {
            throw new IllegalStateException("Os testes rodam em target/trabalho, não em " + raiz);
        }
        File[] filhos = raiz.listFiles();
        if (filhos == null) {
            return;
        }
        for (File filho : filhos) {
            try (Stream<Path> caminhos = Files.walk(filho.toPath())) {
                // Reverse order visits children before their parents, so each folder is already
                // empty when it is deleted. Failed deletes are ignored.
                caminhos.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
