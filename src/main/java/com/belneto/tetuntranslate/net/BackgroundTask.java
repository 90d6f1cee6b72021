/*
 * A Runnable that acts by kind. Only kind 4 does anything: it flushes the pending error reports on
 * whatever thread runs it. Any other kind returns at once.
 */
package com.belneto.tetuntranslate.net;

import app.translate.ErrorReporter;

public final class BackgroundTask implements Runnable {
    public final int kind;

    public BackgroundTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 4 sends the pending error and crash reports.
        switch (kind) {
            case 4:
                {
                    ErrorReporter.INSTANCE.flushPending();
                    return;
                }
        }
    }
}
