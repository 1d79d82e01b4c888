/*
 * Below API 24, reports connection loss through a receiver for connectivity-change broadcasts,
 * registered on the given context while resumed.
 */
package app.norvator.tv.norvator.stats.errors

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.utils.connectivity.ConnectivityReceiver

class NetworkErrorHandlerImpApi19(
    application: ExApplication,
    private val context: Context
) : NetworkErrorHandler(application) {

    /**
     * This is lazy, so the same receiver instance is created on the first register and reused by
     * unregister, which needs that exact object.
     */
    private val networkReceiver: ConnectivityReceiver by lazy {
        ConnectivityReceiver(
            object : ConnectivityReceiver.ConnectivityListener {
                // Changes of connection type are ignored, and only losing connectivity leads to
                // showNoConnection.
                override fun onConnectionTypeChanged(connectionType: ConnectivityReceiver.ConnectionType) {
                }

                override fun onConnectivityChanged(isConnected: Boolean) {
                    if (!isConnected) {
                        showNoConnection()
                    }
                }
            }
        )
    }

    override fun registerCallback() {
        context.registerReceiver(
            networkReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun unregisterCallback() {
        context.unregisterReceiver(networkReceiver)
    }
}
