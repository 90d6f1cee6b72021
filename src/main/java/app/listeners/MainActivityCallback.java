/*
 * Routes results from the activity's launchers back into MainActivity, choosing the handling by a
 * kind code: microphone and camera permission grants, a photo capture flag, a picked image and an
 * opened file. Opened files are sorted by MIME type and display name into three groups. Images go
 * to recognizeImage, PDFs start a PdfOcrJob coroutine on the activity's lifecycle scope, and text
 * is read as UTF-8 and passed to applyRecognizedText. The same object also reports text
 * recognition failures through ErrorReporter and a toast.
 */
package app.listeners;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.gms.tasks.OnFailureListener;

import com.belneto.tetuntranslate.MainActivity;

import app.translate.ErrorReporter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

// Result callback for the activity's launchers and failure callback for text recognition.
public final class MainActivityCallback implements ActivityResultCallback<Object>, OnFailureListener {
    /**
     * Must match the launcher's result type: kinds 0 to 2 cast the result to Boolean, and kind 3
     * and above cast it to Uri; a mismatch throws ClassCastException.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        switch (kind) {
            case 0:
                {
                    Boolean granted = (Boolean) o;
                    // Unboxing here throws NullPointerException if the result is null.
                    if (granted) {
                        activity.startVoiceInput();
                    } else {
                        activity.showToast("\u9700\u8981\u9ea6\u514b\u98ce\u6743\u9650\u624d\u80fd\u8bed\u97f3\u8f93\u5165");
                    }
                    return;
                }
            case 1:
                {
                    Boolean taken = (Boolean) o;
                    // The capture result is only a flag, and the image location is read from the
                    // activity's photoUri field, so recognition runs only when the flag is true
                    // and that field is set.
                    Uri uri = activity.photoUri;
                    if (taken && uri != null) {
                        activity.recognizeImage(uri);
                    }
                    return;
                }
            case 2:
                {
                    Boolean granted = (Boolean) o;
                    if (granted) {
                        activity.launchCamera();
                    } else {
                        activity.showToast("\u9700\u8981\u76f8\u673a\u6743\u9650\u624d\u80fd\u62cd\u7167\u53d6\u8bcd");
                    }
                    return;
                }
            case 3:
                {
                    Uri uri = (Uri) o;
                    if (uri != null) {
                        activity.recognizeImage(uri);
                    }
                    return;
                }
            default:
                {
                    Uri uri = (Uri) o;
                    if (uri != null) {
                        String type = activity.getContentResolver().getType(uri);
                        // A null MIME type becomes empty, so the prefix and contains checks below
                        // fail and the choice falls to the display name.
                        if (type == null) {
                            type = "";
                        }
                        String name;
                        try {
                            // Any failure, a null cursor, a missing column or an empty cursor
                            // leaves name null; the cursor is closed on both the normal and the
                            // throwing path.
                            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                            if (cursor == null) {
                                name = null;
                            } else {
                                String displayName;
                                try {
                                    int columnIndex = cursor.getColumnIndex("_display_name");
                                    if (columnIndex >= 0 && cursor.moveToFirst()) {
                                        displayName = cursor.getString(columnIndex);
                                    } else {
                                        displayName = null;
                                    }
                                } catch (Throwable t) {
                                    // closeFinally closes the cursor while keeping t as the
                                    // primary error, then t is rethrown to the outer catch.
                                    CloseableKt.closeFinally(cursor, t);
                                    throw t;
                                }
                                CloseableKt.closeFinally(cursor, null);
                                name = displayName;
                            }
                        } catch (Exception e) {
                            name = null;
                        }
                        if (name == null) {
                            // The fallback name carries no file extension, so with it only the
                            // MIME type can select a branch.
                            name = "\u6587\u4ef6";
                        }
                        // Image checks come first and win over the other branches. Type prefixes
                        // are case-sensitive, while extensions are compared ignoring case: an
                        // empty type with the name scan.PNG goes to recognizeImage.
                        if (StringsKt.startsWith(type, "image/", false) || StringsKt.endsWith(name, ".jpg", true)
                                || StringsKt.endsWith(name, ".jpeg", true) || StringsKt.endsWith(name, ".png", true)
                                || StringsKt.endsWith(name, ".webp", true) || StringsKt.endsWith(name, ".bmp", true)) {
                            activity.recognizeImage(uri);
                        } else if (StringsKt.contains(type, "pdf", false) || StringsKt.endsWith(name, ".pdf", true)) {
                            // The failure callback onFailure hides the bar again.
                            activity.binding.progressBar.setVisibility(View.VISIBLE);
                            // The bar is made visible before the job starts; the job runs on the
                            // lifecycle scope, so it is cancelled when the activity is destroyed.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PdfOcrJob(activity, uri, null));
                        } else if (StringsKt.startsWith(type, "text/", false) || StringsKt.endsWith(name, ".txt", true)
                                || StringsKt.endsWith(name, ".md", true) || StringsKt.endsWith(name, ".csv", true)) {
                            try {
                                String content = null;
                                InputStream stream = activity.getContentResolver().openInputStream(uri);
                                if (stream != null) {
                                    // The whole stream is read as UTF-8 and then trimmed, so a
                                    // file holding only whitespace counts as empty.
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
                                    String raw;
                                    try {
                                        raw = TextStreamsKt.readText(reader);
                                    } catch (Throwable t) {
                                        CloseableKt.closeFinally(reader, t);
                                        throw t;
                                    }
                                    CloseableKt.closeFinally(reader, null);
                                    content = StringsKt.trim(raw).toString();
                                }
                                // A null stream is handled like empty content and ends with the
                                // empty-file toast.
                                String text = content != null ? content : "";
                                if (text.length() == 0) {
                                    activity.showToast("\u6587\u4ef6\u5185\u5bb9\u4e3a\u7a7a");
                                    return;
                                }
                                // Text is cut to its first 3000 characters, so a 5000-character
                                // file passes only characters 0 to 2999.
                                activity.applyRecognizedText(StringsKt.take(text, 3000), "\u6587\u4ef6");
                                return;
                            } catch (Exception e) {
                                // An exception while opening or reading shows a toast with the
                                // exception message appended.
                                activity.showToast("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25\uff1a" + e.getMessage());
                            }
                        } else {
                            // Types that match no branch show a toast with the raw MIME type
                            // appended, which is empty when the resolver gave none.
                            activity.showToast("\u6682\u4e0d\u652f\u6301\u8fd9\u79cd\u6587\u4ef6\uff1a".concat(type));
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Hides the progress bar shown while a PDF job runs.
        activity.binding.progressBar.setVisibility(View.GONE);
        String message = e.getMessage();
        // The report falls back to the exception's simple class name when the message is null,
        // while the toast appends the raw message and so may show the word null.
        ErrorReporter.INSTANCE.reportError("ocr", message == null ? e.getClass().getSimpleName() : message, e);
        activity.showToast("\u8bc6\u522b\u5931\u8d25: " + e.getMessage());
    }
}
