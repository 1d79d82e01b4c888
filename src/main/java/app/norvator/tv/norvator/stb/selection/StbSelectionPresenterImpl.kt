/*
 * loadDevices asks the backend for the account's devices, keeps only set-top boxes and Smart TVs,
 * and passes them to the view on the main thread. The subscription joins the caller's
 * CompositeDisposable, so the caller ends it. select() stores the device before closing the view,
 * and both getters read the stored choice afresh on each access.
 */
package app.norvator.tv.norvator.stb.selection

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.model.logged_device.LoggedDevice
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** Loads the account's set-top boxes and Smart TVs; the chosen one goes to the StbServerController. */
class StbSelectionPresenterImpl(
    private val dataProvider: DataProvider,
    private val view: StbSelectionContract.StbSelectionView,
    private val disposables: CompositeDisposable
) : StbSelectionContract.StbSelectionPresenter {

    /**
     * The controller is looked up from the app component on every use, not held.
     */
    private val controller get() = ExApplication.getAppComponent().stbServerController()

    override fun loadDevices() {
        // The type filter is the one StbServerController uses. A failed request shows an empty
        // list rather than an error.
        disposables.add(dataProvider.loginApi().devices(dataProvider.account().secret())
            .map { devices -> devices.filter { it.type == "stb" || it.type == "ctv" }.toMutableList() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view.showDevices(it) }, { view.showDevices(mutableListOf()) }))
    }

    override fun select(device: LoggedDevice) {
        controller.select(device)
        view.finishSelection()
    }

    override val isDeviceSelected: Boolean
        get() = controller.selected() != null

    /**
     * With nothing stored this returns a new default LoggedDevice, never null.
     */
    override val selectedDevice: LoggedDevice
        get() = controller.selected() ?: LoggedDevice()
}
