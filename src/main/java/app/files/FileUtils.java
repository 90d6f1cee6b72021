package app.files;

import C2.j_2;

import e1.B_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public final class FileUtils extends B_2 {
    /**
     * Walks bottom-up, so a directory's entries are offered before the directory, which must be
     * empty to delete.
     */
    public static void deleteRecursively(File file) {
        FileTreeWalk fileTreeWalk = new FileTreeWalk(file);
        FileTreeWalk.FileIterator it = fileTreeWalk.new FileIterator();
        boolean allDeleted = true;
        while (it.hasNext()) {
            File next = it.next();
            // An entry that is already gone counts as deleted, and a failed delete does not stop
            // the loop.
            if ((next.delete() || !next.exists()) && allDeleted) {
                continue;
            }
            allDeleted = false;
        }
    }

    /**
     * Reads the whole file as text in charset I2.a_2.b; a file that cannot be opened throws
     * FileNotFoundException.
     */
    public static String readText(File file) throws FileNotFoundException {
        Charset charset = I2.a_2.b;
        j_2.e("charset", charset);
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            text = Z0.a_2.D(inputStreamReader);
        } catch (Throwable e) {
            Z0.a_2.n(inputStreamReader, e);
            throw e;
        }
        Z0.a_2.n(inputStreamReader, null);
        return text;
    }

    protected FileUtils() {
        super(0);
    }
}
