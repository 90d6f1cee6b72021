/*
 * Draws each OfflineDictionary.Entry as a row showing the Chinese text in tvZh and the Tetun text
 * in tvTet. Entries whose getUser() is true get a fixed marker appended to the Chinese text.
 */
package com.belneto.tetuntranslate;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belneto.tetuntranslate.util.OfflineDictionary;

import java.util.List;

public final class DictionaryAdapter extends ArrayAdapter<OfflineDictionary.Entry> {
    public DictionaryAdapter(Context context, int resource, int textViewResourceId, List<OfflineDictionary.Entry> entries) {
        super(context, resource, textViewResourceId, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and puts the item's toString into tvZh; the
        // lines below overwrite that text.
        View view = super.getView(position, convertView, parent);

        OfflineDictionary.Entry entry = getItem(position);
        // Throws if the list holds a null entry, rather than failing later on getUser.
        Intrinsics.checkNotNull(entry);

        TextView tvZh = view.findViewById(R.id.tvZh);
        if (entry.getUser()) {
            tvZh.setText(entry.getZh() + "  （自学习）");
        } else {
            tvZh.setText(entry.getZh());
        }
        ((TextView) view.findViewById(R.id.tvTet)).setText(entry.getTet());

        return view;
    }
}
