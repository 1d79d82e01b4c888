/*
 * Presenter shared by the pick&mix overview and PIN screens. It keeps the offer, the picked
 * channel names and the products from the arguments and pushes them to the overview. On confirm it
 * sends the offer's picked stations with the PIN to the VOD backend. Views are nullable fields, so
 * results arriving after detach reach no one.
 */
package app.norvator.tv.norvator.pick_mix

import android.os.Bundle
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.channel.PickMixOffer
import app.norvator.tv.norvator.pick_mix.PickMixPinView.Companion.EXTRA_CHANNELS
import app.norvator.tv.norvator.pick_mix.PickMixPinView.Companion.EXTRA_OFFER
import app.norvator.tv.norvator.pick_mix.PickMixPinView.Companion.EXTRA_PRODUCTS
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class PickMixPinPresenterImpl : PickMixPinView.PickMixPinPresenter {
    private val dp = ExApplication.getDataProvider()
    private var overview: PickMixPinView.OverviewView? = null
    private var pinView: PickMixPinView.PinView? = null
    private var offer: PickMixOffer? = null
    private var channels: ArrayList<String> = arrayListOf()
    private var products: ArrayList<Product> = arrayListOf()
    private var request: Disposable? = null

    override fun attach(view: PickMixPinView.OverviewView) {
        overview = view
    }

    override fun attach(view: PickMixPinView.PinView) {
        pinView = view
    }

    override fun loadArguments(bundle: Bundle?) {
        // Without an offer nothing is read, and the lists keep their earlier values.
        offer = bundle?.getParcelable(EXTRA_OFFER) ?: return
        channels = bundle.getStringArrayList(EXTRA_CHANNELS) ?: arrayListOf()
        products = bundle.getParcelableArrayList(EXTRA_PRODUCTS) ?: arrayListOf()
        // offer!! cannot fail here, because a null offer already returned above.
        overview?.showPickedChannels(channels, offer!!, products)
    }

    override fun saveState(bundle: Bundle) {
        bundle.putParcelable(EXTRA_OFFER, offer)
        bundle.putStringArrayList(EXTRA_CHANNELS, channels)
        bundle.putParcelableArrayList(EXTRA_PRODUCTS, products)
    }

    override fun confirm(pin: String) {
        val offer = offer ?: return
        pinView?.showProgress(true)
        // Disposing any earlier request means only the latest PIN's outcome reaches the view.
        request?.dispose()
        request = dp.vod().pickMix(offer.offer, offer.pickedStations, pin)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ saved ->
                pinView?.showProgress(false)
                // The refresh is requested before onSaved, which finishes the PIN screen.
                dp.pickMixRepository().refresh()
                pinView?.onSaved(saved)
            }, { error ->
                pinView?.showProgress(false)
                // HTTP 403 means a wrong PIN. Any other failure shows its message, or an empty one
                // when there is none.
                if (error is HttpException && error.code() == 403) pinView?.showWrongPin()
                else pinView?.showError(error.message ?: "")
            })
    }

    override fun detach() {
        // With the request disposed, neither view gets a callback after detach.
        request?.dispose()
        overview = null
        pinView = null
    }
}
