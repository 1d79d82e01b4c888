/*
 * Screen shown when there's no network. Retry closes it only when ConnectivityManager reports an
 * active network, and Back ends the app's activities in the task instead of revealing the screens
 * behind.
 */
package app.norvator.tv.norvator.no_connection

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ds.tracking.PageTrackable
import nl.streamgroup.skylinkcz.R

/** "No connection": Retry closes it once a network is back. */
class NoConnectionActivity : AppCompatActivity(), PageTrackable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.no_connection_activity)
        findViewById<Button>(R.id.retry_button)!!.setOnClickListener {
            val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivity.activeNetwork != null) finish()
        }
    }

    override fun onBackPressed() {
        // finishAffinity finishes this activity and every one below it with the same affinity.
        finishAffinity()
    }

    override fun getPageName(): String = "no_connection_page"

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context ?: return
            val intent = Intent(context, NoConnectionActivity::class.java)
            // SINGLE_TOP avoids stacking copies when it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A non-Activity context has no task to join, so Android requires NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
