/*
 * Shows a list of PVR variants in a RecyclerView whose adapter reads from a presenter built on the
 * application's DataProvider. The variant the presenter reports at creation is kept as a baseline.
 * On every pause the current variant is compared with that baseline, and if they differ the
 * application's recreate stamp is incremented. The presenter calls refreshList, which passes the
 * refresh on to the adapter.
 */
package app.norvator.tv.norvator.pvr_variant

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.pvr.PvrVariant
import kotlinx.android.synthetic.main.activity_pvr_variant.*
import nl.streamgroup.skylinkcz.R

class PvrVariantActivity : BaseActivity(), PageTrackable, PvrVariantContract.PvrVariantView {

	override fun getPageName() = "pvr_variant_page"

	private val dp: DataProvider by lazy { ExApplication.getDataProvider() }

	lateinit var presenter: PvrVariantContract.PvrVariantPresenter
	lateinit var adapter: PvrVariantAdapter

	/**
	 * Read once in onCreate and never updated, so changing the variant and then changing it back
	 * before leaving does not count as a change.
	 */
	private var defaultPvrVariant = PvrVariant.NONE

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		this.setContentWithTitle(resId = R.string.pvr_variant_label,
			view = layoutInflater.inflate(R.layout.activity_pvr_variant, null, true))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		// The presenter must be assigned before the baseline is read and before setupRecyclerView,
		// because the adapter is constructed with it.
		presenter = PvrVariantPresenterImpl(this, dp)
		defaultPvrVariant = presenter.getPvrVariant()
		setupRecyclerView()
	}

	override fun refreshList() {
		adapter.refreshItems()
	}

	fun setupRecyclerView() {
		pvr_chooser_rv.layoutManager = LinearLayoutManager(this)
		adapter = PvrVariantAdapter(presenter)
		pvr_chooser_rv.adapter = adapter
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}
	
	override fun onPause() {
		// Checking on pause rather than in the up handler also covers leaving through back or
		// switching away from the app.
		checkChanged()
		super.onPause()
	}


	private fun checkChanged() {
		val pvrVariantChanged = defaultPvrVariant != presenter.getPvrVariant()
		if (pvrVariantChanged) ExApplication.incrementRecreateStamp()
	}

}
