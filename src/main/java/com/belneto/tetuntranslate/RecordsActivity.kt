/*
 * Shows saved translation records, either the history or the favorites, chosen by the boolean
 * "history" intent extra. onCreate sets the title, gets the record DAO, attaches a RecordAdapter,
 * and then collects the chosen Flow while the screen is started. Each emitted list replaces the
 * adapter's rows and switches between the list and the empty text. The adapter's callback deletes
 * a record in lifecycleScope, but rows on screen change only when the Flow emits a new list.
 */
package com.belneto.tetuntranslate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belneto.tetuntranslate.data.AppDatabase
import com.belneto.tetuntranslate.data.Record
import com.belneto.tetuntranslate.databinding.ActivityRecordsBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordsActivity : AppCompatActivity() {

    lateinit var binding: ActivityRecordsBinding
    /**
     * Uses the device's default locale; shared by every bound row.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    /** Short language names for a row's direction line. */
    private val langNames = mapOf("zh" to "中文", "tet" to "德顿语", "pt" to "葡萄牙语")
    /**
     * Lazy because the intent can't be read until the activity is created; a missing extra means
     * history.
     */
    private val historyFlag by lazy { intent.getBooleanExtra("history", true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRecordsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val titleRes = if (historyFlag)
            R.string.translate_record
        else
            R.string.favorites_list

        binding.titleText.setText(titleRes)

        // With !! Kotlin reads Companion as the Java static field, not the nested class of that name.
        val dao = AppDatabase.Companion!!.get(this).recordDao()
        // The lambda is held in the adapter's onDeleteClick; each call starts its own coroutine
        // for the delete.
        val adapter = RecordAdapter { record ->
            lifecycleScope.launch { dao.delete(record) }
        }
        binding.recordList.layoutManager = LinearLayoutManager(this)
        binding.recordList.adapter = adapter

        // Show either the history or the favorites, switching to the empty text when there are none
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and runs again from
            // the start on each return, so the flow is picked and collected anew each time.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val flow: Flow<List<Record>> = if (historyFlag) dao.history() else dao.favorites()
                flow.collect { list ->
                    adapter.records = list
                    // The whole list is replaced on each emission, so every row is redrawn.
                    adapter.notifyDataSetChanged()
                    binding.emptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                    binding.recordList.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }

    inner class RecordAdapter(
        @JvmField val onDeleteClick: (Record) -> Unit
    ) : RecyclerView.Adapter<RecordViewHolder>() {

        /**
         * Stays empty, with a count of 0, until the first emission is assigned.
         */
        var records = listOf<Record>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_record, parent, false)
            return RecordViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
            val record = records[position]
            holder.sourceText.text = record.source
            holder.resultText.text = record.result
            // Known codes map to short names and unknown codes appear raw, so "tet" to "xx" reads
            // "德顿语 → xx · " followed by the formatted time.
            holder.timeText.text = "${langNames[record.fromLang] ?: record.fromLang} → ${langNames[record.toLang] ?: record.toLang} · ${dateFormat.format(Date(record.timestamp))}"
            // A new listener is set on each bind because holders are reused for other records.
            holder.deleteButton.setOnClickListener(app.listeners.RecordDeleteListener(this, record))
        }

        override fun getItemCount(): Int = records.size
    }

    class RecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sourceText: TextView = view.findViewById(R.id.recordSource)
        val resultText: TextView = view.findViewById(R.id.recordResult)
        val timeText: TextView = view.findViewById(R.id.recordTime)
        val deleteButton: ImageButton = view.findViewById(R.id.recordDelete)
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
