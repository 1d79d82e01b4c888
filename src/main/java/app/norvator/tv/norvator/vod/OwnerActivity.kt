/*
 * Shows the VOD tabs of one owner passed in the launching intent, behind a parental PIN when the
 * owner is adult. onCreate reads the owner, adds a TabsView to the content layout, restores saved
 * tab page state, creates the presenter and loads the tabs. Loading hands the owner to
 * UViewVod.addTabsByOwners, whose listener passes the resulting tab items to applyTabs. While the
 * activity is attached to its window, an "offerChanged" local broadcast reloads the tabs.
 */
package app.norvator.tv.norvator.vod

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.owner.OwnerUtils
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.owner.Owner
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity
import app.norvator.tv.norvator.tabs.TabPageStateManager
import app.norvator.tv.norvator.tabs.TabsView

class OwnerActivity : BaseActivity() {

    private lateinit var mOwner: Owner
    private lateinit var mTabsView: TabsView
    private lateinit var mOwnersPresenter: OwnersPresenter
    /**
     * Request code that ties the PIN screen's result to onActivityResult.
     */
    private val REQUEST_PIN_CHECKED = 55

    private val tabViewPageStateManager = TabPageStateManager()

    override fun getPageName(): String {
        return "vod_filter_page"
    }

    /**
     * Reads the owner from the intent, sets up the tabs and loads them.
     * @param savedState saved state to be used
     */
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        readOwner()
        setupTabs(savedState)

        // Built after setupTabs and before loadTabs, which needs both the presenter and mTabsView.
        mOwnersPresenter = OwnersPresenter(ExApplication.getDataProvider(), null, destroyEvent.toObservable())
        loadTabs()
    }

    private fun readOwner() {
        mOwner =
            intent.extras!!.getSerializable("OwnerActivity.extra_owner") as Owner
    }

    private fun setupTabs(bundle: Bundle?) {
        setupViews()

        // Add TabsView to content
        mTabsView = TabsView(this)
        contentLayout.addView(mTabsView)

        // Restore state if needed
        tabViewPageStateManager.restoreState(bundle, false)
    }

    private fun loadTabs() {
        // The PIN screen is started but tab loading does not wait for it, and each reload from the
        // offer broadcast prompts again for an adult owner.
        if (OwnerUtils.isOwnerAdult(mOwner)) {
            ParentalPinActivity.startForResult(this, REQUEST_PIN_CHECKED)
        }
        UViewVod.addTabsByOwners(mOwnersPresenter, listOf(mOwner), this, null, object : ResultListener<List<TabsView.TabItem>> {
            override fun give(o: List<TabsView.TabItem>) {
                applyTabs(o)
            }
        })
    }

    private fun applyTabs(list: List<TabsView.TabItem>?) {
        // A null list leaves the current tabs as they are.
        if (list == null) {
            return
        }
        mTabsView.setData(list)
        // Runs after setData so the state restored in setupTabs can be matched against the loaded
        // tabs.
        tabViewPageStateManager.applyTabItems(mTabsView, list)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(false)
            it.title = mOwner.name
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The up button enabled in onPostCreate just finishes the activity.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        tabViewPageStateManager.saveState(outState, mTabsView)
        super.onSaveInstanceState(outState)
    }

    /**
     * Registered here and removed in onDetachedFromWindow, so offer changes only reload tabs while
     * the activity is attached.
     */
    override fun onAttachedToWindow() {
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(mOfferChangedReceiver, IntentFilter("offerChanged"))

        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfferChangedReceiver)

        super.onDetachedFromWindow()
    }

    private val mOfferChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadTabs()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PIN_CHECKED) {
            // Any result other than RESULT_OK, including cancel, closes the activity, while OK
            // leaves it showing the tabs.
            if (resultCode != Activity.RESULT_OK)
                finish()
        }
    }


    companion object

}
