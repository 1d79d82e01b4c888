package app.norvator.tv.norvator.drawer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.norvator.tv.norvator.catchups.CatchupsActivity
import app.norvator.tv.norvator.ds.base.HostActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.homepage.HomepageNavigator
import app.norvator.tv.norvator.homepage.m7discovery.M7DiscoveryActivity
import app.norvator.tv.norvator.replay.tabs.ReplayTabsActivity
import app.norvator.tv.norvator.tv.LiveTvActivity
import app.norvator.tv.norvator.tvguide.slotMachineGuide.SlotMachineGuideActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.pvr.isPvrOn
import app.norvator.tv.norvator.pvr.overview.RecordingsOverviewActivity
import app.norvator.tv.norvator.model.owner.OwnersType
import app.norvator.tv.norvator.vod.pages.AntenaActivity
import app.norvator.tv.norvator.vod.pages.SvodActivity
import app.norvator.tv.norvator.vod.pages.TvodActivity
import app.norvator.tv.norvator.vod.pages.VoyoActivity
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.MaybeSubject
import io.reactivex.subjects.PublishSubject
import nl.streamgroup.skylinkcz.R

/**
 * Base of the app's top-level sections: the drawer layout with the toolbar (its button opens the
 * drawer), the content frame, a footer frame and the drawer's entries, one per section.
 */
abstract class BaseDrawerActivity : HostActivity(), PageTrackable {

    /** A section of the drawer: its title, its screen and what the screen is opened with. */
    class Entry(@StringRes val title: Int, val screen: Class<out BaseDrawerActivity>, val extras: Bundle? = null)

    private val destroySubject = MaybeSubject.create<Boolean>()
    private val lifecycleEvents = PublishSubject.create<Lifecycle.Event>()

    /** Completes with true when the screen is destroyed: work bound to the screen stops then. */
    val destroyEvent: Maybe<Boolean> = destroySubject.hide()

    /** The frame the screen's content is put in. */
    lateinit var contentLayout: ViewGroup
        private set
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var toggle: ActionBarDrawerToggle

    open fun getLayoutId(): Int = R.layout.one_frame_drawer_layout_collapsing_banner

    abstract override fun getPageName(): String?

    /** The program's top-level sections, in the drawer's order. */
    private fun drawerEntries(): List<Entry> = listOfNotNull(
        Entry(R.string.tab_discovery_name, M7DiscoveryActivity::class.java),
        Entry(R.string.tab_tv_name, LiveTvActivity::class.java),
        Entry(R.string.tab_tv_guide_name, SlotMachineGuideActivity::class.java),
        Entry(R.string.tab_replay_name, ReplayTabsActivity::class.java),
        Entry(R.string.tab_catchups_name, CatchupsActivity::class.java),
        Entry(R.string.tab_npvr, RecordingsOverviewActivity::class.java).takeIf { ExApplication.getDataProvider().isPvrOn },
        vodEntry(R.string.tab_tvod_name, TvodActivity::class.java, OwnersType.TVOD),
        vodEntry(R.string.tab_svod_name, SvodActivity::class.java, OwnersType.SVOD),
        vodEntry(R.string.tab_voyo_name, VoyoActivity::class.java, OwnersType.VOYO),
        vodEntry(R.string.tab_antena_name, AntenaActivity::class.java, OwnersType.ANTENA)
    )

    /** A VOD page: VodActivity's page of the owners [type], titled [title]. */
    private fun vodEntry(@StringRes title: Int, screen: Class<out BaseDrawerActivity>, type: OwnersType) = Entry(title, screen,
        Bundle().apply { putSerializable("VodActivity.extra_type", type); putString("VodActivity.extra_title", getString(title)) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(LifecycleEventObserver { _, event -> lifecycleEvents.onNext(event) })
        setContentView(getLayoutId())
        contentLayout = findViewById(R.id.flContent)!!
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setSupportActionBar(toolbar)
        drawerLayout = findViewById(R.id.drawerLayout)!!
        toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        fillDrawer()
    }

    private fun fillDrawer() {
        val list = findViewById<ViewGroup>(R.id.drawerEntries)!!
        list.removeAllViews()
        for (entry in drawerEntries()) {
            val item = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, list, false) as TextView
            item.setText(entry.title)
            item.isActivated = entry.screen == javaClass
            item.setOnClickListener { open(entry) }
            list.addView(item)
        }
    }

    /** Opens the section's screen; the other sections close so that back returns home. */
    private fun open(entry: Entry) {
        drawerLayout.closeDrawer(GravityCompat.START)
        if (entry.screen.isInstance(this)) return
        startActivity(Intent(this, entry.screen).apply {
            entry.extras?.let { putExtras(it) }
            // home is below the sections: go back to it rather than start a second one
            if (HomepageNavigator::class.java.isAssignableFrom(entry.screen)) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
        if (this !is HomepageNavigator) finish()
    }

    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START)
        else super.onBackPressed()
    }

    /** Titles the toolbar; [withBackArrow] shows the back arrow instead of the drawer's button; adds [content]. */
    fun setupToolbar(@StringRes title: Int, withBackArrow: Boolean, content: View?) {
        setupToolbar(getString(title), content)
        if (withBackArrow) {
            toggle.isDrawerIndicatorEnabled = false
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toggle.setToolbarNavigationClickListener { finish() }
        }
    }

    fun setupToolbar(title: String, content: View?) {
        setToolbarTitle(title)
        if (content != null && content.parent == null) contentLayout.addView(content)
    }

    fun setTitleRes(@StringRes title: Int) = setToolbarTitle(getString(title))

    fun setToolbarTitle(title: String) {
        supportActionBar?.title = title
    }

    fun contentContainer(): ViewGroup = contentLayout

    fun getContentContainer(): ViewGroup = contentLayout

    /** The frame under the content, for a screen's footer. */
    fun getFooterContainer(): ViewGroup = findViewById(R.id.footerContainer)!!

    /** The screen's lifecycle events. */
    fun stateChanges(): Observable<Lifecycle.Event> = lifecycleEvents.hide()

    /** Each time the screen reaches the lifecycle event of ordinal [event] (0 created ... 2 resumed ... 5 destroyed). */
    fun observeActivity(event: Int): Observable<Lifecycle.Event> =
        lifecycleEvents.filter { it.ordinal == event }.takeUntil(destroyEvent.toObservable())

    override fun onDestroy() {
        destroySubject.onSuccess(true)
        super.onDestroy()
    }
}
