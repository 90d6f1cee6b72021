/*
 * Two file helpers: one deletes a path and everything below it, and the other reads a whole file
 * as UTF-8 text, closing the reader whether or not reading fails.
 */
package app.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

public final class FileUtils {
    public static void deleteRecursively(File file) {
        // The walk is bottom-up, so every directory's contents reach delete before the directory
        // itself, which File.delete can only remove once it is empty.
        FileTreeWalk fileTreeWalk = new FileTreeWalk(file);
        FileTreeWalk.FileIterator it = fileTreeWalk.new FileIterator();
        boolean allDeleted = true;
        while (it.hasNext()) {
            File next = it.next();
            // A path that is already gone counts as deleted; a failure only clears allDeleted, and
            // the loop still tries every remaining entry.
            if ((next.delete() || !next.exists()) && allDeleted) {
                continue;
            }
            allDeleted = false;
        }
    }

    /**
     * Reads the whole file as text in charset UTF-8; a file that cannot be opened throws
     * FileNotFoundException.
     */
    public static String readText(File file) throws FileNotFoundException {
        InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
        String text;
        try {
            text = TextStreamsKt.readText(inputStreamReader);
        } catch (Throwable e) {
            CloseableKt.closeFinally(inputStreamReader, e);
            throw e;
        }
        CloseableKt.closeFinally(inputStreamReader, null);
        return text;
    }

    private FileUtils() {
    }
}
