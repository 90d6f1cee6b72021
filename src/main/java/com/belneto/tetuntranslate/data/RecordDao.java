package com.belneto.tetuntranslate.data;

import M2.b_2;

import java.util.List;

import n2.h;

import coroutines.context.d_2;

/**
 * Favorites and history come as b_2 streams. The other calls finish through the continuation, and
 * insert delivers a Long.
 */
public interface RecordDao {
    b_2<List<Record>> favorites();

    b_2<List<Record>> history();

    Object insert(Record record, d_2<? super Long> continuation);

    Object setFavorite(long id, boolean favorite, d_2<? super h> continuation);

    Object delete(Record record, d_2<? super h> continuation);
}
