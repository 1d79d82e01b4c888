package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ViewIds
import app.norvator.tv.norvator.common.CallbackReceiver
import app.norvator.tv.norvator.drawer.BaseDrawerActivity
import app.norvator.tv.norvator.ds.broadcast.BroadcastActions
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.ds.providers.DataProvider as DPi
import app.norvator.tv.norvator.openx.BannerView
import app.norvator.tv.norvator.pvr.PvrReceiverFilters
import nl.streamgroup.skylinkcz.R

class SlotMachineGuideActivity : BaseDrawerActivity() {

    override fun getLayoutId(): Int = R.layout.one_frame_drawer_layout_collapsing_banner
    override fun getPageName(): String = "epg_slider_page"

    private val view: SlotMachineGuideView by lazy { SlotMachineGuideView(this) }
    private val dp: DPi by lazy { ExApplication.getDataProvider() }

    private lateinit var remindersChangedReceiver: BroadcastReceiver
    private lateinit var recordingsChangedReceiver: BroadcastReceiver
    private lateinit var favoritesChangedReceiver: BroadcastReceiver
    private lateinit var offersChangedReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupToolbar(R.string.tab_tv_guide_name, false, view)
        loadBanner()
        createReceivers()
        attachLayouts()
        registerReceivers()
    }

    private fun attachLayouts() {
        val coordinatorLayout = findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
        view.attachTo(coordinatorLayout, contentLayout)
    }

    private fun createReceivers() {
        remindersChangedReceiver = CallbackReceiver(Runnable { view.refreshReminders() })
        recordingsChangedReceiver = CallbackReceiver(Runnable { view.refreshRecordings() })
        favoritesChangedReceiver = CallbackReceiver(Runnable { view.refreshFavorites() })
        offersChangedReceiver = CallbackReceiver(Runnable { view.refreshOffers() })
    }


    private fun loadBanner() {
        findViewById<BannerView>(ViewIds.Id.bannerView).hide()
    }

    override fun onDestroy() {
        super.onDestroy()

        unregisterReceivers()
    }

    private fun registerReceivers() {
        LocalBroadcastManager.getInstance(this).apply {
            registerReceiver(favoritesChangedReceiver, IntentFilter(BroadcastActions.FAVORITES_CHANGED))
            registerReceiver(remindersChangedReceiver, UReminder.REMINDER_INTENT_FILTER)
            registerReceiver(recordingsChangedReceiver, PvrReceiverFilters.recordingsChangedFilter())
            registerReceiver(offersChangedReceiver, IntentFilter("offerChanged"))
        }
    }

    private fun unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).apply {
            unregisterReceiver(remindersChangedReceiver)
            unregisterReceiver(recordingsChangedReceiver)
            unregisterReceiver(favoritesChangedReceiver)
            unregisterReceiver(offersChangedReceiver)
        }
    }
}
