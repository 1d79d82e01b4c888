package navigation

import android.app.Activity
import app.norvator.tv.norvator.gdpr.GdprConfigureActivity

/**
 * Moves between the GDPR consent screens. A screen that is not the GDPR host itself closes itself, and
 * opens the GDPR configuration screen for the consents.
 */
interface GdprNavigator {
    fun close() {
        (this as? Activity)?.finish()
    }

    fun showIconFragment() {
        (this as? Activity)?.let { it.startActivity(GdprConfigureActivity.createIntent(it, GdprConfigureActivity.ConfigureSource.SETTINGS)) }
    }

    fun showConsentDetail(consentId: String) = showIconFragment()
}
