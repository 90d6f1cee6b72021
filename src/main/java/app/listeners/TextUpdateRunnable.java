package app.listeners;

import com.belneto.tetuntranslate.MainActivity;

import com.belneto.tetuntranslate.databinding.ActivityMainBinding;

public final class TextUpdateRunnable implements Runnable {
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
        String str = text;
        MainActivity mainActivity = activity;
        // Kind 0 stops voice input, replaces the input text and then translates it. Other kinds
        // only replace the text.
        switch (kind) {
            case 0:
                {
                    mainActivity.stopVoiceInput();
                    ActivityMainBinding binding = mainActivity.binding;
                    binding.inputText.setText(str);
                    mainActivity.translate();
                    return;
                }
            default:
                {
                    ActivityMainBinding binding = mainActivity.binding;
                    binding.inputText.setText(str);
                    return;
                }
        }
    }
}
