/*
 * Handles a new target language choice, moving the source spinner to another language when the two
 * would otherwise match.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import kotlin.jvm.internal.Intrinsics;

import com.belneto.tetuntranslate.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class TargetLanguageListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final List<String> languages;

    public TargetLanguageListener(MainActivity activity, List<String> languages) {
        this.activity = activity;
        this.languages = languages;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Returns at once while either language listener is moving the other spinner, so that move
        // is not handled as a new choice here.
        if (activity.ignoreSpinnerSelection) {
            return;
        }
        String selected = this.languages.get(position);
        if (Intrinsics.areEqual(selected, activity.sourceLang)) {
            // The source already uses this language: switch it to the first other one.
            activity.ignoreSpinnerSelection = true;
            // The replacement is the first listed language not equal to the selection. With [A, B,
            // C] and source A, choosing A as target moves the source to B at index 1; if no other
            // language exists, the search throws.
            Iterator<String> it = this.languages.iterator();
            String replacement;
            while (true) {
                if (!it.hasNext()) {
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
                String next = it.next();
                if (!Intrinsics.areEqual(next, selected)) {
                    replacement = next;
                    break;
                }
            }
            activity.sourceLang = replacement;
            activity.binding.sourceSpinner.setSelection(this.languages.indexOf(activity.sourceLang));
            activity.ignoreSpinnerSelection = false;
        }
        // The target is stored only after any source swap, and updateLanguageUi then refreshes
        // with both values settled.
        activity.targetLang = selected;
        activity.updateLanguageUi();
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
