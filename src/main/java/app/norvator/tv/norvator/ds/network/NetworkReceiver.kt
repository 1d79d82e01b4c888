/*
 * Maps the active network's transports to a ConnectionType. The private constructor leaves
 * instance as the only object callers can use.
 */
package app.norvator.tv.norvator.ds.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.norvator.tv.norvator.model.common.ConnectionType

/** Tells which kind of network the device is on. */
class NetworkReceiver private constructor() {

    fun connectionType(connectivityManager: ConnectivityManager): ConnectionType {
        // No active network, or no capabilities for it, gives NONE.
        val caps = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return ConnectionType.NONE
        // Order settles networks with several transports: one with both Wi-Fi and cellular reports
        // WIFI.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.MOBILE
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.ETHERNET
            else -> ConnectionType.OTHER
        }
    }

    companion object {
        val instance = NetworkReceiver()
    }
}
