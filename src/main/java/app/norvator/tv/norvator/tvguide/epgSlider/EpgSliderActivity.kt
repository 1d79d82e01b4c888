/*
 * Shows the TV guide slider screen. The view is created lazily and bound to the layout's
 * coordinator and content containers. A guide banner ad is attached to the same screen. Three
 * local broadcast receivers forward reminder, recording and favourite changes to the view. They
 * are created and then registered in onCreate, and unregistered in onDestroy.
 */
package app.norvator.tv.norvator.tvguide.epgSlider

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.CallbackReceiver
import app.norvator.tv.norvator.ds.constants.BroadcastActions
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.openx.BannerView
import app.norvator.tv.norvator.pvr.PvrReceiverFilters
import nl.streamgroup.skylinkcz.R

class EpgSliderActivity : BaseActivity() {

    /**
     * Created on first access, so the view and data provider are only built once onCreate needs
     * them.
     */
    private val dp by lazy { ExApplication.getDataProvider() }
    private val view by lazy { EpgSliderView(this) }

    /**
     * Assigned in createChangeReceivers. Touching any of these three fields earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remindersChangedReceiver: BroadcastReceiver
    private lateinit var recordingsChangedReceiver: BroadcastReceiver
    private lateinit var favoritesChangedReceiver: BroadcastReceiver

    override fun getPageName(): String = "epg_slider_page"

    override fun getLayoutResId(): Int = R.layout.one_frame_drawer_layout_collapsing_banner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTitle(R.string.tab_tv_guide_name, false, view)
        setupBanner()
        // Must run before registerReceivers, which reads the lateinit receivers.
        createChangeReceivers()
        bindCoordinatorLayout()

        registerReceivers()
    }

    private fun bindCoordinatorLayout() {
        // The !! throws if the inflated layout has no coordinatorLayout id.
        view.bindLayouts(coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)!!,
            contentLayout = contentLayout)
    }

    private fun createChangeReceivers() {
        // Each receiver ignores the intent's contents and only tells the view which kind of data
        // changed.
        remindersChangedReceiver = CallbackReceiver {
            view.onRemindersChanged()
        }
        recordingsChangedReceiver = CallbackReceiver {
            view.onRecordingsChanged()
        }
        favoritesChangedReceiver = CallbackReceiver {
            view.onFavoritesChanged()
        }
    }

    private fun setupBanner() {
        val adContainer = findViewById<BannerView>(R.id.bannerView)!!
        // The ad is tied to this activity's destroyEvent and uses the "guide" ad type.
        adContainer.bindAd(dp, AdType("guide"), null, destroyEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the three receivers registered in onCreate, so broadcasts stop reaching a
        // destroyed view.
        unregisterReceivers()
    }

    private fun registerReceivers() {
        LocalBroadcastManager.getInstance(this).apply {
            registerReceiver(remindersChangedReceiver, UReminder.REMINDER_INTENT_FILTER)
            registerReceiver(recordingsChangedReceiver, PvrReceiverFilters.recordingsFilter())
            registerReceiver(favoritesChangedReceiver, IntentFilter(BroadcastActions.FAVOURITES_CHANGED))
        }
    }

    private fun unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).apply {
            unregisterReceiver(remindersChangedReceiver)
            unregisterReceiver(recordingsChangedReceiver)
            unregisterReceiver(favoritesChangedReceiver)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home button closes this activity instead of navigating up to a parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
