/*
 * On API 24 and up, tracks the default network with a ConnectivityManager callback while resumed
 * and reports when it is lost.
 */
package app.norvator.tv.norvator.stats.errors

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import app.norvator.tv.norvator.ExApplication

@RequiresApi(Build.VERSION_CODES.N)
class NetworkErrorHandlerImpApi24(
    application: ExApplication,
    private val connectivityManager: ConnectivityManager
) : NetworkErrorHandler(application) {

    /**
     * A single lazy instance lets unregister remove the same callback that register added.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback by lazy {
        object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                showNoConnection()
            }
        }
    }

    override fun registerCallback() {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        // onLost only reports a network going away, so being offline already at resume is checked
        // directly.
        if (connectivityManager.activeNetwork == null) {
            showNoConnection()
        }
    }

    override fun unregisterCallback() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
