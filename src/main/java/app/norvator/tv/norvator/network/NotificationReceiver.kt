/*
 * Builds a reminder notification from the broadcast's extras. The program name is the title, and
 * the channel name with the start time in short local format is the text. On Android O and later
 * it first registers the channel named in the extras, defaulting to "reminders". Tapping opens the
 * splash screen once.
 */
package app.norvator.tv.norvator.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.norvator.tv.norvator.login.splash.SplashActivity
import nl.streamgroup.skylinkcz.R
import java.text.DateFormat
import java.util.Date

/** A program reminder: tells that the program starts on its channel; tapping it opens the app. */
class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Without a program name there is nothing to show, so the broadcast is dropped.
        val program = intent.getStringExtra("programName") ?: return
        val channelName = intent.getStringExtra("channelName").orEmpty()
        // A missing start time gives 0, which formats as the epoch time in the device's zone.
        val startTime = intent.getLongExtra("programStartTime", 0L)
        val channelId = intent.getStringExtra("fcm_channel_id") ?: "reminders"
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel id only updates its name, so this can run on each
            // reminder.
            manager.createNotificationChannel(NotificationChannel(channelId,
                intent.getStringExtra("fcm_channel_name") ?: channelId, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java),
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val text = context.getString(R.string.reminder_text, channelName,
            DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(startTime)))
        // The id is the hash of programLocId, so a second reminder for the same program replaces
        // the first. With no programLocId every reminder uses id 0, Kotlin's hash of null.
        manager.notify(intent.getStringExtra("programLocId").hashCode(), NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(program)
            .setContentText(text)
            .setContentIntent(open)
            .setAutoCancel(true)
            .build())
    }
}
