package app.norvator.tv.norvator.ds.models.vod

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.tabs.TabsView
import app.norvator.tv.norvator.vod.OwnersPresenter
import app.norvator.tv.norvator.vod.VodsView
import app.norvator.tv.norvator.vod.pages.VodActivity
import nl.streamgroup.skylinkcz.R

object UViewVod {
    /** A VOD price as the backend gives it, in hundredths (haléře), shown as "49,90 Kč". */
    @JvmStatic
    fun getPriceString(context: Context, price: Int): String =
        context.getString(R.string.vod_price, price / 100, price % 100)

    /**
     * The VOD grid tabs of [owners], a tab per owner and content kind it has (movies, series; from the
     * backend): titled with the kind for a single owner, with the owner's name (and the kind, when it has
     * both) for several. On a VOD page a tab lists its owner as the page's category, so that the page's
     * filters reach it; elsewhere (an owner's screen) the tab lists the owner itself.
     */
    @JvmStatic
    fun addTabsByOwners(presenter: OwnersPresenter, owners: List<Owner>, activity: Activity, categoryName: String?, listener: ResultListener<List<TabsView.TabItem>>) {
        // The tabs are built only inside this callback, and the listener gets them once from
        // there. If loadKinds never answers, the listener is never called.
        presenter.loadKinds(owners, object : ResultListener<Map<String, List<String>>> {
            override fun give(model: Map<String, List<String>>) {
                val tabs = ArrayList<TabsView.TabItem>()
                for (owner in owners) {
                    // An owner missing from the kinds map gets no tab. No owners, or an empty map,
                    // gives an empty tab list.
                    val kinds = model[owner.id].orEmpty()
                    for (kind in kinds) {
                        // Any kind other than "series" becomes a movies tab.
                        val series = kind == "series"
                        val kindTitle = activity.getString(if (series) R.string.vod_series else R.string.vod_movies)
                        // Example: one owner with both kinds gives "Movies" and "Series". With
                        // owner A (movies only) and owner B (both), A gets "A" and B gets
                        // vod_owner_kind(B, Movies) and vod_owner_kind(B, Series).
                        val title = when {
                            owners.size == 1 -> kindTitle
                            kinds.size == 1 -> owner.name
                            else -> activity.getString(R.string.vod_owner_kind, owner.name, kindTitle)
                        }
                        val args = Bundle()
                        // These key strings are written out here, so they have to stay in step
                        // with what the receiving screens read.
                        if (activity is VodActivity) args.putString("VodActivity.extra_category_name", owner.id)
                        else args.putSerializable("OwnerActivity.extra_owner", owner)
                        args.putSerializable("VodActivity.extra_type", owner.type)
                        args.putSerializable("VodActivity.extra_tab_type", if (series) VodActivity.TabType.SERIES else VodActivity.TabType.MOVIES)
                        tabs.add(TabsView.TabItem(title, VodsView::class.java, args))
                    }
                }
                listener.give(tabs)
            }
        })
    }
}
