package app.norvator.tv.norvator.details2.replays

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

/** The replays block of the player screen: the earlier programmes of the channel that can be played again. */
interface ReplaysContractView {
    fun showPrograms(programs: List<Program>, channel: Channel, hasPurchasePermission: Boolean, earliestProgramsPosition: Int)

    fun setProgramPlayingStatus(isPlaying: Boolean)
}
