package app.norvator.tv.norvator.ds.providers

import app.norvator.tv.norvator.model.channel.Channel
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/*
 * Parts of the legacy EPG reply, a top-level array:
 * [0] channel objects, [1] playable-channel words, [2] offer bits, [3] offer words (live, replay,
 * npvr, restart), [4..] extra words (community levels, pick&mix, mobile data). Each word holds the
 * flags of 32 channels, one bit each.
 */

internal fun JsonArray.channelsElement(): JsonElement = get(0)

internal fun channelsType(): Type = object : TypeToken<List<Channel>>() {}.type

private fun JsonElement.toLongList(): List<Long> = if (isJsonArray) asJsonArray.map { it.asLong } else emptyList()

internal fun JsonArray.offerBits(): List<Long> = if (size() > 2) get(2).toLongList() else emptyList()

internal fun JsonArray.flagLists(): List<List<Long>> =
    if (size() > 3 && get(3).isJsonArray) get(3).asJsonArray.map { it.toLongList() } else emptyList()

internal fun JsonArray.extraFlags(): List<List<Long>> =
    (4 until size()).flatMap { i -> get(i).takeIf { it.isJsonArray }?.asJsonArray?.map { it.toLongList() } ?: emptyList() }

/** Bit [place] of the word holding channel [index]: 1 or 0 (0 when the list or word is missing). */
internal fun List<Long>?.flagAt(index: Int, place: Int): Long =
    ((this?.getOrNull(index shr 5) ?: 0L) shr place) and 1L
