/*
 * Holds search hits sorted by kind in separate mutable lists that start empty, so callers can
 * append to each one; series, vods and catchups all hold Vod, while programs and replays hold
 * Program.
 */
package app.norvator.tv.norvator.model.search

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.model.recording.Recording
import app.norvator.tv.norvator.model.vod.Vod

data class SearchResult(
        val channels: MutableList<Channel> = mutableListOf(),
        val series: MutableList<Vod> = mutableListOf(),
        val programs: MutableList<Program> = mutableListOf(),
        val vods: MutableList<Vod> = mutableListOf(),
        val recordings: MutableList<Recording> = mutableListOf(),
        val replays: MutableList<Program> = mutableListOf(),
        val catchups: MutableList<Vod> = mutableListOf()
)
