// A stand-in for ML Kit text recognition (not served here) that hands the image to Debian's tesseract.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public interface TextRecognizer {
    /** Recognises the image's text off the main thread; listeners run on the main thread. */
    Task<Text> process(InputImage image);

    /**
     * Does nothing here, unlike ML Kit's close, which frees the recognizer.
     */
    default void close() {
    }
}
