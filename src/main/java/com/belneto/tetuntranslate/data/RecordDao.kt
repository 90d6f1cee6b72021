/*
 * Room DAO for the records table: favorites and history reads that the caller collects, plus
 * insert, setFavorite and delete, which suspend until the write is done.
 */
package com.belneto.tetuntranslate.data

import kotlinx.coroutines.flow.Flow

/**
 * Favorites and history come as Flow streams. The other calls finish through the continuation, and
 * insert delivers a Long.
 */
interface RecordDao {
    fun favorites(): Flow<List<Record>>

    fun history(): Flow<List<Record>>

    suspend fun insert(record: Record): Long

    suspend fun setFavorite(id: Long, favorite: Boolean)

    suspend fun delete(record: Record)
}
