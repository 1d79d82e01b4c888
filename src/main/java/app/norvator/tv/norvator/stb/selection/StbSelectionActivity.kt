/*
 * Lets the user pick a set-top box from the account's logged devices. onCreate shows a progress
 * bar, creates the presenter and asks it to load devices; the presenter reports back through
 * showDevices and finishSelection. showDevices regroups the list into labelled decoder and smart
 * TV sections and shows them in a RecyclerView, marking the presenter's selected device. Intent
 * extras decide whether back and up may cancel the screen and whether finishing increments the
 * app-wide recreate stamp. The result code reports whether the presenter has a selected device.
 */
package app.norvator.tv.norvator.stb.selection

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.ExApplication
import nl.streamgroup.skylinkcz.R as ViewIds
import app.norvator.tv.norvator.common.ui.BaseActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import app.norvator.tv.norvator.stb.selection.StbSelectionContract.DeviceItem
import app.norvator.tv.norvator.stb.selection.StbSelectionContract.StbSelectionPresenter
import app.norvator.tv.norvator.stb.selection.StbSelectionContract.StbSelectionView

import nl.streamgroup.skylinkcz.R

class StbSelectionActivity : BaseActivity(), StbSelectionView, PageTrackable {

    lateinit var presenter: StbSelectionPresenter
    private var cancelEnabled: Boolean = false
    private val dp = ExApplication.getDataProvider()
    private var shouldRecreateActivities = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.stb_selection_activity)

        // The activity itself is the presenter's view, and the base activity's
        // onDestroyDisposables is passed in alongside the data provider.
        presenter = StbSelectionPresenterImpl(dp, this, onDestroyDisposables)

        val intent = intent
        val extras = intent.extras

        // Must run after setContentView because it looks up the toolbar in the inflated layout.
        applyExtras(extras)

        findViewById<ContentLoadingProgressBar>(ViewIds.id.progress_bar)!!.show()
        presenter.loadDevices()
    }


    private fun applyExtras(extras: Bundle?) {
        // Without extras, cancel stays disabled and shouldRecreateActivities keeps its default of
        // true.
        extras ?: return
        // Only the key's presence matters; its value is never read, so even a false value enables
        // cancel.
        if (extras.containsKey(ENABLE_CANCEL)) {
            cancelEnabled = true

            findViewById<Toolbar>(ViewIds.id.toolbar)!!.visibility = View.VISIBLE
            setSupportActionBar(findViewById(ViewIds.id.toolbar))
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.select_stb)
        }

        // Defaults to true when the key is absent.
        shouldRecreateActivities = extras.getBoolean(SHOULD_RECREATE_ACTIVITES_KEY, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun showDevices(loggedDevices: List<LoggedDevice>) {

        findViewById<ContentLoadingProgressBar>(ViewIds.id.progress_bar)!!.hide()

        // With no devices the spinner is hidden and no adapter is set, so the list stays blank.
        if (loggedDevices.isEmpty()) {
            return
        }

        // The cast requires the presenter to pass a mutable list; it is rewritten in place, so
        // buildItems sees the grouped order.
        groupDevices(loggedDevices as MutableList<LoggedDevice>)

        val list = buildItems(loggedDevices)
        val adapter = DeviceAdapter(list, presenter)
        findViewById<RecyclerView>(ViewIds.id.chooser_rv)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.id.chooser_rv)!!.adapter = adapter
    }

    // Rebuilds the list as a decoders section followed by a smart TV section, each under a label entry
    private fun groupDevices(loggedDevices: MutableList<LoggedDevice>) {
        // Example: [ctv A, stb B, other C] becomes [decoders label, B, smart TV label, A]. Devices
        // of any other type are dropped, and both labels are added even when their section is
        // empty.
        val stbs = loggedDevices.filter { it.type == "stb" }
        val ctvs = loggedDevices.filter { it.type == "ctv" }
        loggedDevices.clear()
        val tvs = LoggedDevice("label")
        tvs.name = getString(R.string.tv_decoders_label)
        loggedDevices.add(tvs)
        loggedDevices.addAll(stbs)
        val smart = LoggedDevice("label")
        smart.name = getString(R.string.smart_tv_label)
        loggedDevices.add(smart)
        loggedDevices.addAll(ctvs)
    }

    override fun finishSelection() {
        // The recreate stamp is incremented only when the caller did not set the recreate extra to
        // false.
        if(shouldRecreateActivities){ExApplication.incrementRecreateStamp()}
        setResult(if (presenter.isDeviceSelected) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    override fun onBackPressed() {
        // Back is ignored unless the cancel extra was supplied, which forces the user to finish
        // through a selection.
        if (!cancelEnabled) {
            return
        }
        super.onBackPressed()
    }

    private fun buildItems(loggedDevices: List<LoggedDevice>): List<DeviceItem> {
        val selected = presenter.selectedDevice
        val list = ArrayList<DeviceItem>()

        for (loggedDevice in loggedDevices)
            // An item is marked selected when its id equals the id of the presenter's selected
            // device; label entries go through the same check.
            list.add(DeviceItem(loggedDevice, loggedDevice.id == selected.id))
        return list
    }

    companion object {

        private var ENABLE_CANCEL = "enableCancel"
        private var SHOULD_RECREATE_ACTIVITES_KEY = "SHOULD_RECREATE_ACTIVITIES_KEY"

        /**
         * Callers use these getters to build launch intents with the same keys that applyExtras
         * reads.
         */
        val enableCancelKey: String
            get() = ENABLE_CANCEL

        val shouldRecreateActivitiesKey: String
            get() = SHOULD_RECREATE_ACTIVITES_KEY
    }

    /**
     * Identifies this screen for page tracking.
     */
    override fun getPageName(): String {
        return "selectstb_page"
    }
}
