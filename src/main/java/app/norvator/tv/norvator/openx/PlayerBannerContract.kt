package app.norvator.tv.norvator.openx

import app.norvator.tv.norvator.providers.Engagement

/** The in-player promo banner: its view (PlayerBannerView) and the presenter that feeds it. */
interface PlayerBannerContract {
    interface BannerView {
        fun setVisibleInLandscape(visibleInLandscape: Boolean)
        fun setImageUrl(url: String?)
        fun setBannerAction(url: String?, analytics: Engagement)
    }

    interface Presenter {
        val isVisibleInLandscape: Boolean
    }
}
