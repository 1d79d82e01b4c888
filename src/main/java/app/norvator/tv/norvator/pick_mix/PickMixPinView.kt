package app.norvator.tv.norvator.pick_mix

import android.os.Bundle
import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.channel.PickMixOffer

/** The pick&mix confirmation: the overview of the picked channels, then the PIN screen that saves the choice. */
interface PickMixPinView {

    interface OverviewView {
        fun showPickedChannels(pickedChannelsNames: List<String>, offer: PickMixOffer, products: List<Product>)
    }

    interface PinView {
        fun showProgress(inProgress: Boolean)
        fun onSaved(offer: PickMixOffer)
        fun showWrongPin()
        fun showError(message: String)
    }

    interface PickMixPinPresenter {
        fun attach(view: OverviewView)
        fun attach(view: PinView)
        /** Reads the offer, the picked channels' names and the user's products ([saveState]'s keys). */
        fun loadArguments(bundle: Bundle?)
        fun saveState(bundle: Bundle)
        /** Saves the picked stations of the offer at the backend with the user's [pin]. */
        fun confirm(pin: String)
        fun detach()
    }

    companion object {
        const val EXTRA_OFFER = "pick_mix.offer"
        const val EXTRA_CHANNELS = "pick_mix.channels"
        const val EXTRA_PRODUCTS = "pick_mix.products"
    }
}
