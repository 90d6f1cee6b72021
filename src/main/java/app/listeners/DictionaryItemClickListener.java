/*
 * Opens a dialog for a tapped dictionary row, with the entry's zh value as the title and its tet
 * value as the message. The positive button hands the entry to ClipCopyListener, and the negative
 * button has no listener and only dismisses.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.belneto.tetuntranslate.DictionaryActivity;
import com.belneto.tetuntranslate.util.OfflineDictionary;

public final class DictionaryItemClickListener implements AdapterView.OnItemClickListener {
    public final DictionaryActivity activity;

    public DictionaryItemClickListener(DictionaryActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        OfflineDictionary.Entry item = activity.adapter.getItem(position);
        // A null entry for the tapped position shows no dialog.
        if (item != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(item.getZh());
            builder.setMessage(item.getTet());
            builder.setPositiveButton("\u590d\u5236", new ClipCopyListener(activity, item));
            builder.setNegativeButton("\u5173\u95ed", null);
            builder.create().show();
        }
    }
}
