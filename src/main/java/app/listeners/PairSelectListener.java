package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import C2.j_2;

import com.belneto.tetuntranslate.MainActivity;

import n2.c_2;

import java.util.List;

/**
 * The position is used directly as an index into pairs, so the spinner's items must be in the same
 * order as this list.
 */
public final class PairSelectListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final List<c_2<String, String>> pairs;

    public PairSelectListener(MainActivity mainActivity, List<c_2<String, String>> pairs) {
        this.activity = mainActivity;
        this.pairs = pairs;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        j_2.e("p", adapterView);
        // Only the pair's c field is kept; no other activity state changes here.
        this.activity.dictVariant = this.pairs.get(position).c;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        j_2.e("p", adapterView);
    }
}
