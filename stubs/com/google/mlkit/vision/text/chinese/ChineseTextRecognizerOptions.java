// A stand-in for ML Kit text recognition (not served here) that hands the image to Debian's tesseract.
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/** Chinese script (tesseract reads it with chi_sim, plus eng for Latin text). */
public class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private ChineseTextRecognizerOptions() {
    }

    public static class Builder {
        /**
         * Carries nothing; ML Kit's builder also takes an executor.
         */
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
