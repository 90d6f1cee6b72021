// A plain stand-in for Vosk's RecognitionListener (vosk-android is not served here; no audio capture); hypotheses are Vosk's JSON.
package org.vosk.android;

public interface RecognitionListener {
    void onPartialResult(String hypothesis);

    void onResult(String hypothesis);

    void onFinalResult(String hypothesis);

    void onError(Exception exception);

    void onTimeout();
}
