/*
 * Shows the offline dictionary in a searchable list. onCreate initializes OfflineDictionary before
 * anything reads it, binds an empty adapter to the list view, shows every entry and then
 * re-filters on each change to the search box. Both the first load and every filter pass go
 * through showEntries, which replaces the adapter contents, refreshes the count label and scrolls
 * back to the top.
 */
package com.belneto.tetuntranslate;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belneto.tetuntranslate.util.OfflineDictionary;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listeners.DictionaryItemClickListener;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class DictionaryActivity extends AppCompatActivity {
    /**
     * Both fields are set in onCreate, and showEntries uses both, so showEntries cannot run before
     * onCreate has done so.
     */
    public DictionaryAdapter adapter;
    public TextView tvCount;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dictionary);
        OfflineDictionary.initialize(this);
        this.tvCount = findViewById(R.id.tvCount);
        EditText filter = findViewById(R.id.etSearch);
        ListView listView = findViewById(R.id.lvDict);

        // Starts with an empty mutable list, which ArrayAdapter needs for clear and addAll; rows
        // appear only through showEntries.
        this.adapter = new DictionaryAdapter(
                this,
                R.layout.item_dictionary_entry,
                R.id.tvZh,
                new ArrayList<>());
        listView.setAdapter(this.adapter);

        showEntries(OfflineDictionary.getAllEntries());

        filter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // A null Editable counts as empty text, so it takes the show-all branch.
                String str = editable == null ? "" : editable.toString();
                List<OfflineDictionary.Entry> filtered;
                // Input that is blank shows the whole dictionary.
                if (StringsKt.isBlank(str)) {
                    filtered = OfflineDictionary.getAllEntries();
                } else {
                    // Trims and lowercases the query with the root locale. For example, "  Bele "
                    // becomes "bele", which matches an entry whose Tetun text contains "BELE"
                    // because contains also ignores case.
                    String query = StringsKt.trim(str).toString().toLowerCase(Locale.ROOT);
                    // Non-empty input that is empty after trimming shows an empty list rather than all
                    // entries.
                    if (query.length() == 0) {
                        filtered = CollectionsKt.emptyList();
                    } else {
                        // Case-insensitive match on either the Chinese or the Tetun text
                        List<OfflineDictionary.Entry> matches = new ArrayList<>();
                        // Scans every entry on each text change and keeps dictionary order in the
                        // result.
                        for (OfflineDictionary.Entry entry : OfflineDictionary.getAllEntries()) {
                            if (StringsKt.contains(entry.getZh(), query, true) || StringsKt.contains(entry.getTet(), query, true)) {
                                matches.add(entry);
                            }
                        }
                        filtered = matches;
                    }
                }
                showEntries(filtered);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });

        // Row taps go to a listener that receives this activity.
        listView.setOnItemClickListener(new DictionaryItemClickListener(this));
    }

    /**
     * Clearing before adding means each call fully replaces the list rather than appending to it.
     */
    public final void showEntries(List<OfflineDictionary.Entry> entries) {
        adapter.clear();
        adapter.addAll(entries);

        // The label is built from fixed text around two numbers: the full dictionary size and the
        // number now shown. A search with 3 matches in a 500-entry dictionary puts 500 first and 3
        // second.
        tvCount.setText("\u5171 " + OfflineDictionary.getAllEntries().size() + " \u8bcd\u6761 \u00b7 \u5f53\u524d\u663e\u793a " + entries.size() + " \u6761");
        ListView listView = findViewById(R.id.lvDict);
        // Jumps to the first row so a new result is seen from its top and not at the previous
        // scroll position.
        listView.setSelection(0);
    }
}
