/*
 * Hosts a Usabilla feedback form. It sets the title, adds a bottom margin to the content frame
 * equal to the action-bar height, and adds a hidden, centred progress bar. It registers a local
 * broadcast receiver that finishes the activity when a "com.usabilla.closeForm" intent arrives,
 * and it unregisters that receiver in onDestroy. It asks LeakCanaryInitializer to load the form
 * only when no fragment with the form tag exists yet.
 */
package app.norvator.tv.norvator.settings.usabilla_forms

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.LeakCanaryInitializer
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.common.CallbackReceiver
import nl.streamgroup.skylinkcz.R

class UsabillaFormActivity : BaseActivity(), UsabillaFormListener {

	override fun getPageName() = "usabilla_feedback_page"

	/**
	 * Any broadcast that matches closerFilter ends the activity.
	 */
	private val usabillaCloser: BroadcastReceiver =
		CallbackReceiver(Runnable { finish() })

	private val FORM_FRAGMENT_TAG = "formFragmentTag"
	private val USABILLA_CLOSE_FORM_INTENT = "com.usabilla.closeForm"
	private val DEBUG_NO_ID_ERROR_MESSAGE = "Form Id isn't set in settings"
	private val closerFilter = IntentFilter(USABILLA_CLOSE_FORM_INTENT)

	/**
	 * This is assigned in setupProgressBar during onCreate, and reading it earlier throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var progressBar: ProgressBar

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setToolbarTitle(resources.getString(R.string.toolbar_usabilla_title))
		this.applyActionBarMargin()
		this.setupProgressBar()
		// Registered on the local broadcast manager, so only broadcasts sent inside the app reach
		// it. This registration is paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(usabillaCloser, closerFilter)
		this.showFormIfNeeded()
	}

	private fun setupProgressBar() {
		// The bar starts as GONE and stays hidden until its visibility is set elsewhere.
		progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge).apply {
			visibility = View.GONE
		}

		progressBar.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }

		// The !! throws if the layout has no flContent frame.
		findViewById<FrameLayout>(R.id.flContent)!!.addView(progressBar)
	}

	private fun showFormIfNeeded() {
		// After recreation the fragment manager restores the tagged fragment, so the form is not
		// loaded a second time.
		val currentFormFragment =	supportFragmentManager.findFragmentByTag(FORM_FRAGMENT_TAG)
		if (currentFormFragment == null) {
			val prefs = ExApplication.getDataProvider().sharedPrefs()

			LeakCanaryInitializer.loadUsabillaForm(baseContext, prefs, destroyEvent, this)

		}
	}

	private fun applyActionBarMargin() {
		val tv = TypedValue()
		// If the theme does not resolve actionBarSize, the margin is 0. Otherwise, for example,
		// 56dp on a density-2.0 screen becomes 112 px.
		val margin = if (this.theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
			TypedValue.complexToDimensionPixelSize(tv.data,resources.displayMetrics)
		} else {
			0
		}
		(findViewById<FrameLayout>(R.id.flContent)!!.layoutParams as CoordinatorLayout.LayoutParams).bottomMargin = margin
	}

	override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
		android.R.id.home -> {
			finish()
			true
		}
		else -> super.onOptionsItemSelected(item)
	}


	override fun onDestroy() {
		super.onDestroy()
		LocalBroadcastManager.getInstance(this).unregisterReceiver(usabillaCloser)
	}

}
