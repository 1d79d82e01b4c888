/*
 * Builds the discovery homepage. onCreate gets a ReplaysPresenter from the ViewModel provider,
 * passes it to a ReplaysAdapter and sets up the page with the configured discovery options. It may
 * then show an SMS login snackbar and binds the top banner ad. Two broadcast receivers that wrap
 * adapter callbacks are created in onCreate, registered with the local broadcast manager in
 * onStart and unregistered in onStop. The adapter therefore hears offer changes, and recording
 * updates when PVR is on, only while the activity is started.
 */
package app.norvator.tv.norvator.homepage.m7discovery

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.CallbackReceiver
import app.norvator.tv.norvator.homepage.HomepageNavigator
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.AdType
import app.norvator.tv.norvator.openx.BannerView
import app.norvator.tv.norvator.pvr.isPvrOn
import app.norvator.tv.norvator.pvr.recordingsUpdateFilter
import com.google.android.material.snackbar.Snackbar
import nl.streamgroup.skylinkcz.R

class M7DiscoveryActivity : HomepageNavigator() {

    /**
     * The data provider is fetched on first use and shared by every method below.
     */
    private val dp by lazy {
        ExApplication.getDataProvider()
    }

    /**
     * Both receivers are assigned at the end of onCreate, which runs before onStart, so they are
     * initialised before registerReceivers reads them.
     */
    private lateinit var recordingsUpdateReceiver: BroadcastReceiver
    private lateinit var offerChangedReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presenter = ViewModelProviders.of(this, ExApplication.getCommonComponent()).get(ReplaysPresenter::class.java)
        val adapter = ReplaysAdapter(this, presenter)
        setupPage(R.string.tab_discovery_name, dp.config().discoveryOptions(), adapter)

        if (isLoginPromptNeeded()) {
            showLoginPrompt()
        }
        loadBannerAd()

        // Each receiver wraps a Runnable that forwards to the adapter created above, so the
        // adapter must exist before these lines run.
        recordingsUpdateReceiver = CallbackReceiver(Runnable { adapter.onRecordingsChanged() })
        offerChangedReceiver = CallbackReceiver(Runnable { adapter.onOfferChanged() })
    }

    /**
     * The action prepares the session for login before starting LoginActivity with this activity
     * as context.
     */
    private fun showLoginPrompt() {
        createLoginSnackbar(View.OnClickListener {
            dp.session().prepareLogin()
            LoginActivity.startLogin(this)
        }).show()
    }

    private fun createLoginSnackbar(listener: View.OnClickListener): Snackbar {
        // The !! throws if the layout has no coordinatorLayout view, and LENGTH_INDEFINITE keeps
        // the prompt up until it is acted on or dismissed.
        val snackbar = Snackbar.make(findViewById<View>(R.id.coordinatorLayout)!!, R.string.sms_login_prompt, Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(R.string.sms_login_prompt_action, listener)
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.snackBarActionColor))
        return snackbar
    }

    /**
     * Binds the ad for the "discovery_top" slot and passes destroyEvent, tying the ad to this
     * activity's lifetime.
     */
    private fun loadBannerAd() {
        (findViewById<BannerView>(R.id.bannerView))!!.bindAd(dp, AdType("discovery_top"), null, destroyEvent)
    }

    private fun isLoginPromptNeeded(): Boolean {
        // The prompt is needed only when SMS login is enabled, no user is logged in and the
        // permission manager reports no permissions.
        return dp.config().isSmsLoginEnabled() && !dp.session().isLoggedIn() && !dp.permissionManager().hasPermissions()
    }

    override fun onStart() {
        super.onStart()
        registerReceivers()
    }

    override fun onStop() {
        super.onStop()
        unregisterReceivers()
    }

    private fun registerReceivers() {
        val manager = LocalBroadcastManager.getInstance(this)
        manager.registerReceiver(offerChangedReceiver, IntentFilter("offerChanged"))
        // The recordings receiver is registered only when PVR is on, and unregisterReceivers uses
        // the same check so the two stay paired.
        if (dp.isPvrOn) {
            manager.registerReceiver(recordingsUpdateReceiver, recordingsUpdateFilter())
        }
    }

    private fun unregisterReceivers() {
        val manager = LocalBroadcastManager.getInstance(this)
        manager.unregisterReceiver(offerChangedReceiver)
        if (dp.isPvrOn) {
            manager.unregisterReceiver(recordingsUpdateReceiver)
        }
    }

    override fun getPageName(): String {
        return "discovery_page"
    }

    override fun getLayoutResId() = R.layout.one_frame_drawer_layout_collapsing_banner
}
