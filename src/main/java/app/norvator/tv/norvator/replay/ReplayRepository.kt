package app.norvator.tv.norvator.replay

import app.norvator.tv.norvator.ds.base.HostActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program
import app.norvator.tv.norvator.playback.PlaybackIntents
import org.joda.time.DateTime

/** Replays: a programme that has begun on a replay channel, within the operator's replay period, plays from its start. */
class ReplayRepository(private val host: HostActivity, private val dp: DataProvider) {

    fun isReplayable(program: Program, channel: Channel): Boolean {
        val now = System.currentTimeMillis()
        return channel.flags and REPLAY_FLAG != 0L && program.startTime <= now &&
            program.startTime >= DateTime(now).minusDays(dp.serverParams().replayPeriod()).millis
    }

    fun play(program: Program, channel: Channel) =
        host.startActivity(PlaybackIntents.createPlaybackIntent(host, program, channel, true))

    companion object {
        /** Channel flag: the channel keeps replays. */
        const val REPLAY_FLAG = 2048L
    }
}
