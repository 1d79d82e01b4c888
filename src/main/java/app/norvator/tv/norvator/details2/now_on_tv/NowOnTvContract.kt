package app.norvator.tv.norvator.details2.now_on_tv

import app.norvator.tv.norvator.model.channel.Channel
import app.norvator.tv.norvator.model.program.Program

/** The "now on TV" block of the player screen: what the channel airs at the moment. */
interface NowOnTvContract {
    interface NowOnTvContractView {
        fun showNowOnTv(nowOnTvVM: NowOnTvViewModel, program: Program, channel: Channel)

        fun hide()

        fun getViewModel(): NowOnTvViewModel
    }
}
