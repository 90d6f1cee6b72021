/*
 * Stores the dictionary variant chosen in a spinner on the main activity.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.belneto.tetuntranslate.MainActivity;

import kotlin.Pair;

import java.util.List;

public final class PairSelectListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final List<Pair<String, String>> pairs;

    public PairSelectListener(MainActivity mainActivity, List<Pair<String, String>> pairs) {
        this.activity = mainActivity;
        this.pairs = pairs;
    }

    /**
     * position indexes pairs directly, so the list must be in the same order as the spinner's
     * items; a position past its end throws.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the pair's second value is kept; no other activity state changes here.
        this.activity.dictVariant = this.pairs.get(position).getSecond();
    }

    /**
     * Clearing the selection leaves the previously stored variant in place.
     */
    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
