/*
 * Answers whether the active network uses a given transport, asking the ConnectivityManager afresh
 * on each call. The checks are independent, so a network with Wi-Fi and cellular makes both true.
 */
package app.norvator.tv.norvator.ds.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The kind of network the device is on now. */
object NetworkState {
    private fun has(ctx: Context, transport: Int): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network or its capabilities every check is false, so all three can be
        // false at once.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasTransport(transport)
    }

    @JvmStatic
    fun isOnMobileNetwork(ctx: Context) = has(ctx, NetworkCapabilities.TRANSPORT_CELLULAR)

    @JvmStatic
    fun isOnWifi(ctx: Context) = has(ctx, NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun isOnEthernet(ctx: Context) = has(ctx, NetworkCapabilities.TRANSPORT_ETHERNET)
}
