// A plain stand-in for Vosk's Model (vosk-android is not served here; no model can be had): no audio capture, no recognition.
package org.vosk;

import java.io.File;
import java.io.IOException;

public class Model {
    /** Like Vosk, refuses a folder that holds no acoustic model (am/final.mdl). */
    public Model(String path) throws IOException {
        // Only checks the file; Vosk also loads the model.
        if (!new File(path, "am/final.mdl").isFile()) throw new IOException("Failed to create a model: " + path);
    }

    public void close() {
    }
}
