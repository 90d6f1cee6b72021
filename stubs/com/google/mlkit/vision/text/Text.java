// A stand-in for ML Kit text recognition (not served here) that hands the image to Debian's tesseract.
package com.google.mlkit.vision.text;

/** The recognised text of one image. */
public class Text {
    /**
     * Only the plain string; ML Kit's Text also gives blocks.
     */
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
