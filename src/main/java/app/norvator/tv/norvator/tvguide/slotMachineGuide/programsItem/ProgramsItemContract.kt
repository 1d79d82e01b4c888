package app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

/** A channel column of the slot-machine guide and its presenter. */
interface ProgramsItemContract {
    interface View {
        fun showPrograms(programs: List<Program>, rowIndex: Long, channel: Channel)
        fun showEmptyView()
        fun hideEmptyView()
        fun showLoading()
        fun hideLoading()
    }
}
