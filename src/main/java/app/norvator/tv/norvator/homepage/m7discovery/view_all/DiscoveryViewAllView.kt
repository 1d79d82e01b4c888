/*
 * Shows every item of one section in a vertical LinearLayout inside a ScrollView. Items come from
 * ReplaysPresenter.items, so a Single the presenter already cached is reused instead of loading
 * again. The subscription starts in the constructor and is disposed when the view leaves the
 * window.
 */
package app.norvator.tv.norvator.homepage.m7discovery.view_all

import android.app.Activity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.norvator.tv.norvator.homepage.m7discovery.ReplaysAdapter
import app.norvator.tv.norvator.homepage.m7discovery.ReplaysPresenter
import app.norvator.tv.norvator.model.home.DiscoverySection
import io.reactivex.disposables.Disposable
import nl.streamgroup.skylinkcz.R

/** One discovery section in full: every item the backend holds for it, one under the other. */
class DiscoveryViewAllView(activity: Activity, section: DiscoverySection, presenter: ReplaysPresenter) : ScrollView(activity) {

    private val items = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private var loading: Disposable? = null

    init {
        addView(items)
        // Empty results and errors each add one message line in place of items.
        loading = presenter.items(section).subscribe({ list ->
            if (list.isEmpty()) showMessage(R.string.discovery_empty)
            list.forEach { items.addView(ReplaysAdapter.itemView(items, it), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
        }, { showMessage(R.string.discovery_load_error) })
    }

    private fun showMessage(text: Int) {
        items.addView(TextView(context).apply { setText(text) })
    }

    override fun onDetachedFromWindow() {
        // Disposing stops a result that arrives later from adding views to a detached layout.
        loading?.dispose()
        super.onDetachedFromWindow()
    }
}
