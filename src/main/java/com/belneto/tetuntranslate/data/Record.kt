package com.belneto.tetuntranslate.data

/**
 * One row of the records table: a translation in the history, and in the favorites once favorite
 * is set. id is 0 until insert returns the row id.
 */
data class Record(
    var id: Long = 0,
    val source: String,
    val result: String,
    val fromLang: String,
    val toLang: String,
    val timestamp: Long = System.currentTimeMillis(),
    val favorite: Boolean = false
)
