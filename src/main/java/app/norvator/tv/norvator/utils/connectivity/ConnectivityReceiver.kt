/*
 * On each broadcast it receives, it reads the capabilities of the active network from the
 * ConnectivityManager, sorts them into one type, and tells the listener the type first and then
 * whether there is a connection.
 */
package app.norvator.tv.norvator.utils.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Connectivity broadcasts -> the listener: the connection type and whether there is one. */
class ConnectivityReceiver(private val listener: ConnectivityListener) : BroadcastReceiver() {

    enum class ConnectionType { NONE, WIFI, MOBILE, OTHER }

    interface ConnectivityListener {
        fun onConnectionTypeChanged(connectionType: ConnectionType)
        fun onConnectivityChanged(isConnected: Boolean)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        // Wi-Fi is checked before cellular, so a network with both transports counts as WIFI. No
        // active network gives null capabilities, which gives NONE.
        val type = when {
            capabilities == null -> ConnectionType.NONE
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.MOBILE
            else -> ConnectionType.OTHER
        }
        listener.onConnectionTypeChanged(type)
        // Any type but NONE counts as connected, so OTHER also reports true.
        listener.onConnectivityChanged(type != ConnectionType.NONE)
    }
}
