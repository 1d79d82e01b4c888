/*
 * Declares the two sides of a single recordings tab: the view, which shows a list, progress or an
 * error, and the presenter, which that tab's arguments Bundle drives.
 */
package app.norvator.tv.norvator.pvr.overview

import android.os.Bundle
import app.norvator.tv.norvator.tv.adapters.RecyclerAdapter

/** One recordings page (a tab of the overview) and its presenter. */
interface RecordingsContract {

    interface RecordingsViewContract {
        fun setupRecyclerView(messageRes: Int, adapter: RecyclerAdapter)
        fun showProgress(visible: Boolean)
        fun showError()
        fun onBundleUpdate(bundle: Bundle)
        fun showUnscheduleSeriesDialog(seriesId: Int)
    }

    interface RecordingsPresenter {
        fun setup(bundle: Bundle)
        fun update(bundle: Bundle)
        fun reload()
    }
}
