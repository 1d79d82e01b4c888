/*
 * Hosts the consent configuration screens in one container, swapping fragments for the icon view
 * and per-consent detail views. It is launched through createIntent, which stores a
 * ConfigureSource in the intent; the activity reads that value back lazily to pick the icon. Every
 * fragment change goes through showFragment, so each one adds a back stack entry. Closing notifies
 * GdprViewModel before returning RESULT_OK.
 */
package app.norvator.tv.norvator.gdpr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import navigation.GdprNavigator
import viewmodel.ViewModelFactoryProvider
import viewmodel.ViewModelStoreProducer
import configure.ConfigureHost
import configure.FragmentStackUtils
import configure.GdprViewModel
import settings.SettingsFragments
import device.DeviceHelper
import consent.ConsentDetailFragment
import nl.streamgroup.skylinkcz.R

class GdprConfigureActivity : AppCompatActivity(), GdprNavigator, ConfigureHost {

    /**
     * Identifies where the screen was opened from; rawValue is what travels in the intent extra.
     */
    enum class ConfigureSource(val rawValue: Int) {
        POPUP(0),
        SETTINGS(1);

        /**
         * Icon code string passed to the icon fragment, chosen per source.
         */
        fun getIcon() = when (this) {
            POPUP -> "e953"
            SETTINGS -> "e9c1"
        }

        companion object {
            fun fromRawValue(raw: Int) = when (raw) {
                // Only 1 maps to SETTINGS; 0, a missing extra (default 0) or any unknown value
                // falls back to POPUP.
                1 -> SETTINGS
                else -> POPUP
            }
        }
    }

    override val toolbarTitle: String get() = ""

    /**
     * Lazy because the intent is read only on first use, after the activity exists.
     */
    private val source: ConfigureSource by lazy {
        ConfigureSource.fromRawValue(intent.getIntExtra(kBackButton, 0))
    }

    private val viewModel: GdprViewModel by ViewModelLazy(
        GdprViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProvider
    )

    override fun close() {
        // The view model is told before the result is set and the activity finishes.
        viewModel.onCloseRequested()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showIconFragment() {
        showFragment(SettingsFragments.IconFragments.newInstance(source.getIcon()))
    }

    override fun showConsentDetail(consentId: String) {
        showFragment(ConsentDetailFragment.newInstance(consentId))
    }

    override fun onBackPressed() {
        // Away from the root, Back shows the icon fragment through a new transaction rather than
        // popping the stack.
        if (!FragmentStackUtils.isAtRoot(supportFragmentManager)) {
            showIconFragment()
        } else {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gdpr_configure_activity)

        val orientation = resources.configuration.orientation
        // Tablets rotate with the sensor; phones are forced to portrait only when not already
        // portrait.
        if (DeviceHelper.isTablet(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        // Only on first creation, because on recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            showIconFragment()
        }
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, fragment)
            .commit()
    }

    companion object {
        fun createIntent(context: Context, source: ConfigureSource): Intent {
            return Intent(context, GdprConfigureActivity::class.java)
                .putExtra(kBackButton, source.rawValue)
        }

        private const val kBackButton = "backButton"
    }

}
