/*
 * Fills the base URL and model fields of the AI settings form with one of two fixed presets,
 * chosen by a kind code, and shows a fixed toast. The API key field is not touched.
 */
package app.listeners;

import android.view.View;

import com.belneto.tetuntranslate.MainActivity;
import com.google.android.material.textfield.TextInputEditText;

public final class PresetClickListener implements View.OnClickListener {
    /**
     * 0 selects the first preset; any other value selects the second.
     */
    public final int kind;
    public final TextInputEditText baseUrlField;
    public final TextInputEditText modelField;
    public final MainActivity activity;

    public PresetClickListener(TextInputEditText baseUrlField, TextInputEditText modelField, MainActivity activity, int kind) {
        this.kind = kind;
        this.baseUrlField = baseUrlField;
        this.modelField = modelField;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    // Only the text fields change here, and nothing is written to preferences.
                    baseUrlField.setText("https://open.bigmodel.cn/api/paas/v4");
                    modelField.setText("glm-4-flash");
                    activity.showToast("\u5df2\u586b\u5165\u667a\u8c31\u914d\u7f6e\uff0c\u53ea\u9700\u7c98\u8d34\u4f60\u7684 API Key");
                    return;
                }
            default:
                {
                    baseUrlField.setText("https://api.deepseek.com/v1");
                    modelField.setText("deepseek-chat");
                    activity.showToast("\u5df2\u586b\u5165 DeepSeek \u914d\u7f6e\uff0c\u53ea\u9700\u7c98\u8d34\u4f60\u7684 API Key");
                    return;
                }
        }
    }
}
