/*
 * Acts as an uncaught-exception handler: it saves a crash report for the failing thread, then runs
 * a BackgroundTask on a separate thread and waits up to 2.5 seconds for it. After that it passes
 * the same exception on to the handler it wraps.
 */
package app.translate;

import kotlin.text.StringsKt;

import com.belneto.tetuntranslate.net.BackgroundTask;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * May be null, in which case nothing runs after the report.
     */
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable throwable) {
        try {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            // Keeps at most the first 8000 characters of the trace, and shorter traces pass whole.
            String shortTrace = StringsKt.take(stackTrace, 8000);
            String message = throwable.getMessage();
            // Falls back to the exception's class name when the message is null.
            ErrorReporter.INSTANCE.saveReport("crash", message == null ? throwable.getClass().getName() : message, shortTrace);
            Thread reportThread = new Thread(new BackgroundTask(4));
            reportThread.start();
            try {
                // Give the background task a short time to finish before the process goes down
                reportThread.join(2500L);
            } catch (InterruptedException ignored) {
            }
        } catch (Exception ignored) {
        }
        // This runs whether or not reporting threw an Exception, because the outer catch discards
        // those.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
