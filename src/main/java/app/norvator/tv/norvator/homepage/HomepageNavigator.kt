package app.norvator.tv.norvator.homepage

import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.homepage.m7discovery.ReplaysAdapter
import app.norvator.tv.norvator.model.home.DiscoverySection
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject
import nl.streamgroup.skylinkcz.R

/** Base of the home pages: the page layout with its toolbar, the page's sections in a list, the end of the page. */
abstract class HomepageNavigator : AppCompatActivity(), PageTrackable {

    private val destroySubject = MaybeSubject.create<Boolean>()

    /** Completes with true when the page is destroyed: work bound to the page stops then. */
    val destroyEvent: Maybe<Boolean> = destroySubject

    @LayoutRes
    open fun getLayoutResId(): Int = R.layout.one_frame_drawer_layout_collapsing_banner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    fun setupPage(@StringRes title: Int, sections: List<DiscoverySection>, adapter: ReplaysAdapter) {
        supportActionBar?.setTitle(title)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<ViewGroup>(R.id.flContent)!!.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        adapter.setSections(sections)
    }

    override fun onDestroy() {
        destroySubject.onSuccess(true)
        super.onDestroy()
    }
}
