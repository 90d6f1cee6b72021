/*
 * A Runnable that, by a kind code, either restarts voice input on MainActivity or stops it and
 * shows one of two fixed toasts.
 */
package app.listeners;

import com.belneto.tetuntranslate.MainActivity;

public final class SpeechRetryRunnable implements Runnable {
    /**
     * Only 1 restarts input; 0 and every other value stop it and differ only in the message.
     */
    public final int kind;
    public final MainActivity activity;

    public SpeechRetryRunnable(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 0 and the default both stop voice input before showing their own message. Kind 1
        // only calls startVoiceInput.
        switch (kind) {
            case 0:
                {
                    activity.stopVoiceInput();
                    activity.showToast("\u6ca1\u542c\u6e05\uff0c\u8bf7\u518d\u8bd5\u4e00\u6b21");
                    return;
                }
            case 1:
                {
                    activity.startVoiceInput();
                    return;
                }
            default:
                {
                    activity.stopVoiceInput();
                    activity.showToast("\u6ca1\u6709\u542c\u5230\u58f0\u97f3\uff0c\u8bf7\u9760\u8fd1\u9ea6\u514b\u98ce\u518d\u8bd5");
                    return;
                }
        }
    }
}
