/*
 * Handles incoming push messages and push-token refreshes. onMessageReceived sorts each message by
 * its data keys. Command messages become local broadcasts. Reminder messages store the reminder
 * and forward a program alert to NotificationReceiver. Other data messages build a notification
 * with optional buttons, tap action and image, and anything left over is shown from its
 * notification payload. Token refresh goes through the companion's fetchToken, which stores the
 * instance id and token, marks registration and subscribes to the topics.
 */
package app.norvator.tv.norvator.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.FabricInitializer
import app.norvator.tv.norvator.ds.constants.BroadcastActions
import app.norvator.tv.norvator.ds.models.listeners.ResultListener
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.ds.models.reminder.UReminder
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.network.NotificationReceiver

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import nl.streamgroup.skylinkcz.R

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The passed token goes only to FabricInitializer; fetchToken below asks
        // FirebaseInstanceId again for the id and token it stores.
        FabricInitializer.onNewToken(token)
        fetchToken()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Taken before any other call; a null message gives null data and falls through to the
        // last branch.
        val data: MutableMap<String, String>? = remoteMessage?.data
        super.onMessageReceived(remoteMessage)
        FabricInitializer.onMessageReceived(this, remoteMessage)
        // Runs before any routing, so with pushes disabled even command and reminder messages are
        // dropped.
        if (!ExApplication.getFeatureFlags().isPushEnabled()) return

        // Order matters: a message carrying both "no" and "p" is handled only as a command. The
        // ignore flag below applies only to messages with neither key.
        if(data != null && data.containsKey("no")) {
            handleCommandMessage(data)
        } else if (data != null && data.containsKey("p")) {
            handleReminderMessage(data)
        } else if (ExApplication.getFeatureFlags().ignoresPushNotifications()) {
            // discard data or notification messages
        } else if (data != null && data.isNotEmpty()) {
            handleDataMessage(data)
        } else {
            // Reached for a null message or empty data; a missing notification still posts, with
            // null title and body.
            handleNotificationMessage(remoteMessage?.notification)
        }
    }

    /**
     * Each button and the tap action is added only when its URL key is present; button titles may
     * be null.
     */
    private fun handleDataMessage(data: Map<String, String>) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = createBuilder(notificationManager)
        builder.setColor(ResourcesCompat.getColor(resources, R.color.notificationColor, null))
        if(data.containsKey("buttonOneActionUrl")) {
            addActionButton(builder, data["buttonOneActionUrl"], data["buttonOneTitle"])
        }
        if(data.containsKey("buttonTwoActionUrl")) {
            addActionButton(builder, data["buttonTwoActionUrl"], data["buttonTwoTitle"])
        }
        if(data.containsKey("notificationActionUrl")) {
            setNotificationIntent(builder, data["notificationActionUrl"])
        }
        if(data.containsKey("imageUrl")) {
            // With an image the post waits on the download; a failed download still posts, just
            // without a picture.
            showBigPictureNotification(builder, data["imageUrl"], data["title"], data["body"], notificationManager)
        } else {
            postNotification(builder, data["title"], data["body"], notificationManager)
        }
    }


    private fun setNotificationIntent(builder: NotificationCompat.Builder, url: String?) {
        val notificationIntent = Intent(this, SplashActivity::class.java)
        notificationIntent.data = Uri.parse(url)
        // Unlike the action buttons, the tap intent clears activities above SplashActivity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        notificationIntent.putExtra("notificationAction", url)

        // Buttons and tap action all use request code 0; their intents differ by data URI.
        val intent = PendingIntent.getActivity(this, 0 /* Request code */, notificationIntent,
            PendingIntent.FLAG_ONE_SHOT)
        builder.setContentIntent(intent)
    }

    private fun showBigPictureNotification(builder: NotificationCompat.Builder, imageUrl: String?, title: String?, body:String?, notificationManager: NotificationManager){
        // downloadBitmap calls back synchronously, so the notification is posted before this
        // method returns.
        downloadBitmap(imageUrl, object: ResultListener<Bitmap?> {
            override fun give(model: Bitmap?) {
                builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(model))
                postNotification(builder,title, body, notificationManager)
            }
        })
    }

    private fun addActionButton(builder: NotificationCompat.Builder, url: String?, title: String?) {
        val actionIntent = Intent(this, SplashActivity::class.java)
        actionIntent.data = Uri.parse(url)
        actionIntent.putExtra("notificationAction", url)

        val pendingActionIntent = PendingIntent.getActivity(this, 0 /* Request code */, actionIntent,
            PendingIntent.FLAG_ONE_SHOT)

        val action  = NotificationCompat.Action.Builder(R.drawable.ic_stat_notification, title, pendingActionIntent)
        builder.addAction(action.build())
    }

    private fun handleReminderMessage(data: Map<String, String>) {
        // Stores the reminder only when "l" is present, yet the broadcast and scheduling still
        // run.
        data["l"]?.let { UReminder.keep(ExApplication.getDataProvider(), it) }
        broadcastReminder()
        // Alerts are sent only when "l", "ch" and "p" are non-empty and a non-zero start time is
        // found.
        scheduleProgramNotification(data)
    }

    private fun handleCommandMessage(data: Map<String, String>) {
        // Unknown or missing "no" values do nothing.
        when (data["no"]) {
            "fave" -> broadcastFavesChanged()
            "pnm" -> {
                // Listeners are told before the repository refresh is started.
                broadcastPickMixChanged()
                ExApplication.getDataProvider().pickMixRepository().refresh()
            }
        }
    }

    private fun broadcastFavesChanged() {
        val favIntent = Intent(BroadcastActions.FAVOURITES_CHANGED)
        favIntent.`package` = packageName
        // LocalBroadcastManager delivers only inside this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(favIntent)
    }

    private fun broadcastPickMixChanged() {
        val pnmIntent = Intent()
        pnmIntent.action = "pickMixChanged"
        LocalBroadcastManager.getInstance(this).sendBroadcast(pnmIntent)
    }

    private fun broadcastReminder() {
        val reminderIntent = Intent()
        reminderIntent.action = UReminder.REMINDER_FILTER
        LocalBroadcastManager.getInstance(this).sendBroadcast(reminderIntent)
    }

    private fun scheduleProgramNotification(data: Map<String, String>) {
        // Missing keys become empty strings, which fail the check below.
        val locId: String = data["l"] ?: ""
        val channelName: String = ExApplication.getFeatureFlags().notificationChannelName()
        val channel: String = data["ch"] ?: ""
        val program: String = data["p"] ?: ""
        val startTime: Long = getStartTime(data)

        // Example: "dt" absent but "l" present, so the start time comes from
        // crackLocIdForStartTime; if that yields 0, nothing is sent.
        if (locId.isNotEmpty() && channel.isNotEmpty() && program.isNotEmpty() && startTime != 0L) {
            val receiver = Intent(this, NotificationReceiver::class.java)
            receiver.`package` = packageName
            receiver.putExtra("channelName", channel)
            receiver.putExtra("programStartTime", getStartTime(data))
            receiver.putExtra("programName", program)
            receiver.putExtra("programLocId", locId)
            // Builds the same id as createChannel, so the receiver can post to the channel this
            // service creates.
            receiver.putExtra("fcm_channel_id", "com.norvator.tv.$channelName")
            receiver.putExtra("fcm_channel_name", channelName)
            // A normal broadcast made explicit by the component, not the local manager used for
            // the other broadcasts.
            sendBroadcast(receiver)
        }
    }

    // Uses the explicit start time if present, otherwise the one encoded in the loc id.
    private fun getStartTime(data: Map<String, String>): Long {
        // A non-numeric "dt" makes toLong throw here; 0 means no start time was found.
        return data["dt"]?.toLong() ?: data["l"]?.let { UProgram.crackLocIdForStartTime(it) } ?: 0
    }

    private fun handleNotificationMessage(notification: RemoteMessage.Notification?) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = createBuilder(notificationManager)
        builder.setContentIntent(pendingIntent)

        // Unlike data messages, this sets no notification color.
        postNotification(builder, notification?.title, notification?.body, notificationManager)
    }

    private fun postNotification(builder: NotificationCompat.Builder, title: String?, body:String?, notificationManager: NotificationManager){
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // A fresh id in 0..59999 per post, so new notifications normally stack rather than replace
        // older ones.
        val notificationId = Random().nextInt(60000)
        builder.setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)

        notificationManager.notify(notificationId, builder.build())
    }

    private fun createBuilder(notificationManager: NotificationManager): NotificationCompat.Builder {
        // Before Android O there are no notification channels, and NotificationCompat ignores the
        // id it is given.
        val channelId = when (true) {
            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) -> createChannel(notificationManager)
            else -> ""
        }
        return NotificationCompat.Builder(this, channelId)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(notificationManager: NotificationManager): String {
        val channelName = ExApplication.getFeatureFlags().notificationChannelName()
        val channelId = "com.norvator.tv.$channelName"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channelId, channelName, importance)
        // Creating a channel whose id already exists creates no second channel, so calling this
        // before every post is harmless.
        notificationManager.createNotificationChannel(mChannel)
        return channelId
    }

    private fun downloadBitmap(url: String?, result: ResultListener<Bitmap?>){
        try {
            // The download runs on the calling thread and blocks until the image is read.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // decodeStream returns null for data it cannot decode, which reaches the listener like
            // a failure.
            val myBitmap = BitmapFactory.decodeStream(input)

            result.give(myBitmap)
        } catch (e: Exception) {
            // Any failure, including a null or malformed URL, reports null so the caller still
            // posts.
            result.give(null)
        }
    }

    companion object {
        /**
         * Serves as the lock object, the log tag and the preference key under which the token is
         * saved.
         */
        private const val tokenKey = "MyFirebaseMessaging"
        /**
         * Topics every device with a token subscribes to.
         */
        private val TOPICS = arrayOf("global")

        @JvmStatic
        fun getTopics() = TOPICS

        @JvmStatic
        fun fetchToken() {
            val stores = ExApplication.getDataProvider()
            // The lock covers only the request and listener registration; the success callback
            // runs later, outside it.
            synchronized(tokenKey) {
                FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener { result: InstanceIdResult? ->
                        try {
                            result?.id?.let {
                                stores.deviceRepository().setInstanceId(it)
                            }
                            result?.token?.let {
                                stores.deviceRepository().setPushToken(it)
                                stores.preferenceStore().save(it, tokenKey)
                                // Marked registered only after the token is stored in both the
                                // repository and preferences.
                                stores.deviceRepository().setPushTokenRegistered(true)
                                subscribeToTopics()
                            }
                        } catch (ex: Exception) {
                            Log.e(tokenKey, "Failed to complete token refresh", ex)
                            // A failure after the token was saved still clears the registration
                            // flag.
                            stores.deviceRepository().setPushTokenRegistered(false)
                        }
                    }
            }
        }

        @JvmStatic
        private fun subscribeToTopics() {
            for (topic in TOPICS) {
                // Each topic is subscribed again on every token fetch; the results are not
                // checked.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
            }
        }
    }
}
