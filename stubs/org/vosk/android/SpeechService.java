// A plain stand-in for Vosk's SpeechService (vosk-android is not served here): no audio capture; it only keeps
// the listener while listening, so a test can play the recogniser by calling it with Vosk's JSON.
package org.vosk.android;

import org.vosk.Recognizer;

public class SpeechService {
    private RecognitionListener listener;

    public SpeechService(Recognizer recognizer, float sampleRate) {
    }

    /** False when already listening. */
    public boolean startListening(RecognitionListener listener) {
        if (this.listener != null) return false;
        this.listener = listener;
        return true;
    }

    /** False when not listening; afterwards no callbacks come. */
    public boolean stop() {
        if (listener == null) return false;
        listener = null;
        return true;
    }

    public void shutdown() {
        listener = null;
    }

    /** The listener while listening, else null. */
    public RecognitionListener getListener() {
        return listener;
    }
}
