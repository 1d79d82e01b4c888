package d4

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import android.os.Bundle
import nl.streamgroup.skylinkcz.R
import p2.PinContract
import p2.PinRequest
import util.AnalyticsProvider
import y4.TVApiActivityViewModel

/** Base of the TV-API screens: page tracking, the parental-PIN launcher and the cast sheet's click. */
abstract class BaseTVApiActivity : AppCompatActivity(), PageTrackable {

    private val pinLauncher: ActivityResultLauncher<PinRequest> = registerForActivityResult(PinContract()) { }

    abstract fun getPageId(): String
    abstract fun getViewModel(): TVApiActivityViewModel
    abstract fun showComponent(singleComponentType: SingleComponentType, arguments: Bundle?)
    abstract fun validatePin(onSuccess: () -> Unit)
    abstract fun getPageCategory(): String
    abstract fun getScreenName(): String
    abstract fun onOpenVod(assetId: String, fromStart: Boolean)

    override fun getPageName(): String = getPageId()

    fun getPinLauncher(): ActivityResultLauncher<PinRequest> = pinLauncher

    /** The screen is built: report its page view. */
    protected open fun afterCreate() {
        AnalyticsProvider.instance.analytics().trackPageView(getScreenName())
    }

    /** A click on the cast sheet opens it in full. */
    protected open fun handleCastViewClick() {
        findViewById<CastView>(R.id.cast_view)?.expand()
    }
}
