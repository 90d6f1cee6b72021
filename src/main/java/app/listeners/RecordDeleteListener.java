/*
 * Routes a delete-button click for one record to the adapter's onDeleteClick callback.
 */
package app.listeners;

import android.view.View;

import com.belneto.tetuntranslate.RecordsActivity.RecordAdapter;
import com.belneto.tetuntranslate.data.Record;

public final class RecordDeleteListener implements View.OnClickListener {
    public final RecordAdapter adapter;
    public final Record record;

    public RecordDeleteListener(RecordAdapter recordAdapter, Record record) {
        this.adapter = recordAdapter;
        this.record = record;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The record passed is the one fixed at construction, not one looked up from the clicked
        // view.
        adapter.onDeleteClick.invoke(record);
    }
}
