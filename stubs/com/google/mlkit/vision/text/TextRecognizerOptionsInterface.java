// A stand-in for ML Kit text recognition (not served here) that hands the image to Debian's tesseract.
package com.google.mlkit.vision.text;

/** Options passed to {@link TextRecognition#getClient}. */
public interface TextRecognizerOptionsInterface {
}
