// A plain stand-in for Vosk's Recognizer (vosk-android is not served here; no model can be had): no audio capture, no recognition.
package org.vosk;

public class Recognizer {
    /**
     * Ignores both arguments.
     */
    public Recognizer(Model model, float sampleRate) {
    }

    public void close() {
    }
}
