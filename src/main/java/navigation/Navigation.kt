package navigation

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens links found in the app's texts. */
fun interface Navigation {
    fun openLink(url: String)
}

/** Opens links with the app that handles them (a browser for web links). */
fun Context.getNavigation(): Navigation = Navigation { url ->
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
