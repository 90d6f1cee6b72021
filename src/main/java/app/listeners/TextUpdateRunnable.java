/*
 * Puts a given text into MainActivity's input field. Kind 0 first stops voice input and afterwards
 * calls translate, while any other kind only sets the text.
 */
package app.listeners;

import com.belneto.tetuntranslate.MainActivity;

public final class TextUpdateRunnable implements Runnable {
    /**
     * 0 fills the field and translates; any other value only fills it.
     */
    public final int kind;
    public final MainActivity activity;
    public final String text;

    public TextUpdateRunnable(MainActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    activity.stopVoiceInput();
                    // The field is filled after voice input stops and before translate is called.
                    activity.binding.inputText.setText(text);
                    activity.translate();
                    return;
                }
            default:
                {
                    activity.binding.inputText.setText(text);
                    return;
                }
        }
    }
}
