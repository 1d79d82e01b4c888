/*
 * Lists the channels a user picked for a pick-and-mix offer as a grid of icons, under a header
 * naming the product. onCreate attaches the presenter and hands it the intent extras; the
 * presenter then calls showPickedChannels back with the names, offer and products. The save button
 * writes the presenter's state into extras for the PIN screen. When that screen returns, its
 * result code is passed on as this activity's result and the activity closes.
 */
package app.norvator.tv.norvator.pick_mix

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.glide.GlideApp
import app.norvator.tv.norvator.ds.glide.loadUrl
import app.norvator.tv.norvator.ds.models.UProduct
import app.norvator.tv.norvator.ds.models.channel.UChannel
import app.norvator.tv.norvator.ds.models.channel.UViewChannel
import app.norvator.tv.norvator.base.BaseActivity
import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.channel.PickMixOffer
import com.google.android.flexbox.FlexboxLayout
import nl.streamgroup.skylinkcz.R

class PickMixOverviewActivity : BaseActivity(), PickMixPinView.OverviewView {

    override fun getLayoutResId() = R.layout.activity_pick_mix_overview

    private val presenter: PickMixPinView.PickMixPinPresenter = PickMixPinPresenterImpl()

    /**
     * Assigned in showPickedChannels; createChannelView uses it as the inflation parent, so it
     * must not run before that assignment.
     */
    lateinit var pickedGrid: FlexboxLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(R.string.pick_and_mix)

        presenter.attach(this)
        // The presenter is attached first so that the callback made while it reads the extras
        // reaches this view.
        presenter.loadArguments(intent.extras)
    }

    /**
     * For the header, an owned product that contains the offer and has a non-empty name wins. If
     * no product matches, the offer's name is used, and if that is null, an empty string. For
     * example, an owned matching product with an empty name is skipped.
     */
    override fun showPickedChannels(pickedChannelsNames: List<String>, offer: PickMixOffer, products: List<Product>) {
        pickedGrid = findViewById(R.id.pickedGrid)!!
        findViewById<Button>(R.id.saveBtn)!!.setOnClickListener { openPinScreen() }

        // Prefer the name of an owned product containing this offer, then the offer's own name
        val name = products.firstOrNull { it.owned && UProduct.containsOffer(it, offer.offer) && it.name.isNotEmpty() }?.name
                ?: offer.name
                ?: ""

        (findViewById<View>(R.id.headerText) as TextView).text = getString(R.string.pick_mix_overview_head, name)

        pickedChannelsNames.forEach {
            pickedGrid.addView(createChannelView(it))
        }
    }

    private fun createChannelView(s: String): View {
        val layoutInflater = layoutInflater
        // The grid is passed as the parent only so its layout params apply; attachToRoot is false
        // because showPickedChannels adds the view itself.
        val view = layoutInflater.inflate(R.layout.pick_mix_item, pickedGrid, false)

        val drawable = ContextCompat.getDrawable(this, R.drawable.rounded_bg)
        // ADD with white pushes every colour channel to full, turning the rounded background
        // white; this is skipped if the drawable is missing.
        drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.ADD)
        view.findViewById<FrameLayout>(R.id.container)!!.background = drawable

        val imageView = view.findViewById<ImageView>(R.id.image)!!

        // The icon URL comes from the data provider's base URL and the channel name; the default
        // channel icon shows until it loads or if it fails.
        GlideApp.with(this)
                .loadUrl(UViewChannel.getUrlToImageForChannel(UChannel.buildChannelIconUrl(ExApplication.getDataProvider().webRequest().baseUrl, s)))
                .placeholder(R.drawable.channel_default_icon)
                .into(imageView)
        return view
    }

    private fun openPinScreen() {
        val intent = Intent(this, PickMixPinActivity::class.java)
        val bundle = Bundle()
        // Whatever the presenter saves into the bundle becomes the PIN activity's extras.
        presenter.saveState(bundle)
        intent.putExtras(bundle)
        startActivityForResult(intent, PIN_KEY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PIN_KEY) {
            // The PIN screen's result code is forwarded unchanged to whoever started this
            // activity, which then finishes so the user returns there directly.
            setResult(resultCode)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up navigation closes the activity and runs any shared-element exit transition.
                supportFinishAfterTransition()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getPageName() = "pick_mix_overview_page"


    private companion object {
        /**
         * Request code that marks the PIN screen's result in onActivityResult.
         */
        private var PIN_KEY = 111
    }
}
