// A stand-in for ML Kit text recognition (not served here) that hands the image to Debian's tesseract.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognition {
    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "text-recognition");
        t.setDaemon(true);
        return t;
    });

    private TextRecognition() {
    }

    /** The image's bitmap goes to a temp PNG and through `tesseract <png> stdout -l chi_sim+eng`. */
    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        // The options are ignored here, unlike ML Kit, which picks its script model from them;
        // every image is read as chi_sim+eng, and the result is trimmed.
        return image -> Tasks.call(WORKER, () -> {
            Bitmap bitmap = image.getBitmapInternal();
            if (bitmap == null) throw new IOException("the image holds no bitmap");
            File png = File.createTempFile("ocr", ".png");
            try {
                try (FileOutputStream out = new FileOutputStream(png)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("PNG encoding failed");
                }
                Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "chi_sim+eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (p.waitFor() != 0) throw new IOException("tesseract failed with exit code " + p.exitValue());
                return new Text(text.trim());
            } finally {
                png.delete();
            }
        });
    }
}
