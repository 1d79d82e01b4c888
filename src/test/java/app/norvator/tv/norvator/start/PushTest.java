/*
 * Drives the app's Firebase messaging service under Robolectric with hand-built push intents and
 * checks what each kind of payload produces. Command messages become local broadcasts, a reminder
 * becomes a broadcast plus a notification, and data or notification-style messages post
 * notifications whose tap opens SplashActivity. deliver builds the intent, runs the service
 * through one create, start and destroy cycle, and then drains pending work with BackendRule.idle,
 * so assertions after it see the finished result. notification looks up posted notifications by
 * title in the shadow NotificationManager. The token test seeds the FCM client's preference store,
 * starts the service with a new token and polls until the device repository reports it registered.
 */
package app.norvator.tv.norvator.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.constants.BroadcastActions;
import app.norvator.tv.norvator.ds.models.reminder.UReminder;
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService;
import app.norvator.tv.norvator.login.splash.SplashActivity;
import app.norvator.tv.norvator.providers.DeviceRepository;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  @Rule public BackendRule backend = new BackendRule();

  private final Context app = RuntimeEnvironment.getApplication();
  /**
   * Records the actions seen by the local receiver, in arrival order. The first test reads index
   * 2, so the two command pushes must land before the reminder.
   */
  private final List<String> broadcasts = new ArrayList<>();

  /**
   * keyValues alternates keys and values, so deliver("no", "fave") puts the extra no=fave. An odd
   * count fails on the last key, because i + 1 runs past the end of the array.
   */
  private void deliver(String... keyValues) {
    Bundle extras = new Bundle();
    for (int i = 0; i < keyValues.length; i += 2) extras.putString(keyValues[i], keyValues[i + 1]);
    Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtras(extras);
    // The service is destroyed after a single start command and then idled, so any work it posted
    // has finished before the caller asserts.
    Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1).destroy();
    BackendRule.idle();
  }

  /**
   * Returns the first posted notification whose EXTRA_TITLE equals title, checking each one in
   * turn. When none matches, the AssertionError names the missing title.
   */
  private Notification notification(String title) {
    for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
    }
    throw new AssertionError("no notification " + title);
  }

  @Test
  public void commandsBroadcastRemindersReachTheReceiverAndMessagesOpenTheSplash() {
    // Registers one receiver for both command actions and the reminder action, so all three pushes
    // below record into broadcasts.
    IntentFilter filter = new IntentFilter(BroadcastActions.FAVOURITES_CHANGED);
    filter.addAction("pickMixChanged");
    filter.addAction(UReminder.REMINDER_FILTER);
    LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        broadcasts.add(intent.getAction());
      }
    }, filter);

    // Under the key no, the value picks the command: fave yields FAVOURITES_CHANGED and pnm yields
    // pickMixChanged, in that order.
    deliver("no", "fave");
    deliver("no", "pnm");
    assertEquals(List.of(BroadcastActions.FAVOURITES_CHANGED, "pickMixChanged"), broadcasts);

    // A reminder payload with keys p, ch and l. It must broadcast REMINDER_FILTER as the third
    // entry and also post a notification titled by p whose text starts with the channel name.
    deliver("p", "Evening news", "ch", "CT1", "l", "5,4102444800,4102448400");
    assertEquals(UReminder.REMINDER_FILTER, broadcasts.get(2));
    assertTrue(notification("Evening news").extras.getString(Notification.EXTRA_TEXT).startsWith("Starts on CT1"));

    // A data message with title, body and notificationActionUrl. The notification's saved content
    // intent targets SplashActivity and carries the URL as the notificationAction extra.
    deliver("title", "New series", "body", "Watch now", "notificationActionUrl", "skylink://series/7");
    Notification data = notification("New series");
    Intent opens = shadowOf(data.contentIntent).getSavedIntent();
    assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    assertEquals("skylink://series/7", opens.getStringExtra("notificationAction"));

    // Keys with the gcm.n. prefix use the notification form. Title and body still reach the
    // notification, and a tap still opens SplashActivity.
    deliver("gcm.n.title", "Hello", "gcm.n.body", "From Skylink");
    assertEquals("From Skylink", notification("Hello").extras.getString(Notification.EXTRA_TEXT));
    assertEquals(SplashActivity.class.getName(), shadowOf(notification("Hello").contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void aNewTokenIsRegisteredAndTheGlobalTopicSubscribed() throws Exception {
    // the FCM client's token store, as the Firebase servers would have filled it (they can't be reached here)
    app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|100000000000|*",
        "{\"token\":\"push-token-1\",\"appVersion\":\"0\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
    // Uses the same token value as the seeded store entry; the assertion below expects that value
    // in the device repository.
    Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "push-token-1");
    // Unlike deliver, the service is neither destroyed nor idled once; the registration is polled
    // for below instead.
    Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 1);
    DeviceRepository device = ExApplication.getDataProvider().deviceRepository();
    // Polls up to 300 times at 100 ms, about 30 seconds in all. It idles between sleeps so that
    // posted main-thread work can complete the registration.
    for (int i = 0; i < 300 && !device.isPushTokenRegistered(); i++) {
      Thread.sleep(100);
      BackendRule.idle();
    }
    assertEquals("push-token-1", device.pushToken());
    // After registration, the global topic must appear among the subscribed topics that
    // FirebaseMessaging reports.
    assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
  }
}
