/*
 * Saves the three AI settings fields into AiSettings' shared preferences under the keys base_url,
 * api_key and model. It then shows one of two fixed toasts, depending on whether AiSettings
 * reports the configuration as complete. A field whose text is null is stored as an empty string.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;

import com.belneto.tetuntranslate.MainActivity;
import com.belneto.tetuntranslate.net.AiSettings;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.text.StringsKt;

public final class SaveConfigListener implements android.content.DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final TextInputEditText baseUrlField;
    public final TextInputEditText apiKeyField;
    public final TextInputEditText modelField;


    public SaveConfigListener(TextInputEditText baseUrlField, TextInputEditText apiKeyField, TextInputEditText modelField, MainActivity activity) {
        this.baseUrlField = baseUrlField;
        this.apiKeyField = apiKeyField;
        this.modelField = modelField;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Editable baseUrlText = baseUrlField.getText();
        String baseUrl = baseUrlText != null ? baseUrlText.toString() : "";
        SharedPreferences.Editor editor = AiSettings.getPrefs().edit();
        // Drop trailing slashes from the base URL.
        CharSequence trimmed = "";
        // Scans back from the end for the last character that isn't a slash and keeps everything
        // up to it, so a/b// becomes a/b; an empty or all-slash value leaves trimmed empty.
        for (int end = baseUrl.length() - 1; end >= 0; end--) {
            if (baseUrl.charAt(end) != '/') {
                trimmed = baseUrl.subSequence(0, end + 1);
                break;
            }
        }
        // Unlike the key and the model, the base URL is not whitespace-trimmed, so a trailing
        // space stops the slash scan and a value ending in a slash and a space is kept whole.
        editor.putString("base_url", trimmed.toString()).apply();

        Editable apiKeyText = apiKeyField.getText();
        String apiKey = apiKeyText != null ? apiKeyText.toString() : "";
        // Each value uses its own editor and apply, which updates the in-memory preferences at
        // once and writes to disk in the background.
        AiSettings.getPrefs().edit().putString("api_key", StringsKt.trim(apiKey).toString()).apply();

        Editable modelText = modelField.getText();
        String model = modelText != null ? modelText.toString() : "";
        AiSettings.getPrefs().edit().putString("model", StringsKt.trim(model).toString()).apply();

        activity.showToast(AiSettings.isConfigured() ? "AI \u914d\u7f6e\u5df2\u4fdd\u5b58"
                : "\u914d\u7f6e\u4e0d\u5b8c\u6574\uff0cAI \u5f15\u64ce\u6682\u4e0d\u53ef\u7528");
    }
}
