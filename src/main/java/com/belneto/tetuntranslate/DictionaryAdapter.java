package com.belneto.tetuntranslate;

import C2.j_2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belneto.tetuntranslate.util.OfflineDictionary;

import java.util.List;

/**
 * ArrayAdapter fills tvZh from the item layout; getView then overwrites it and also sets tvTet.
 */
public final class DictionaryAdapter extends ArrayAdapter<OfflineDictionary.Entry> {
    public DictionaryAdapter(Context context, int i, int i2, List<OfflineDictionary.Entry> list) {
        super(context, i, i2, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        j_2.e("parent", parent);
        View view = super.getView(position, convertView, parent);
        j_2.d("getView(...)", view);

        OfflineDictionary.Entry entry = (OfflineDictionary.Entry) getItem(position);
        j_2.b(entry);

        TextView tvZh = view.findViewById(2131231241); // R.id.tvZh
        // User entries get a marker appended to the getZh text; other entries show it unchanged.
        if (entry.getUser()) {
            tvZh.setText(C.a_2.j(entry.getZh(), "  （自学习）"));
        } else {
            tvZh.setText(entry.getZh());
        }
        ((TextView) view.findViewById(2131231240)).setText(entry.getTet()); // R.id.tvTet

        return view;
    }
}
