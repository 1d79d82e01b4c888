/*
 * Reads the cast options the cast framework builds for the app and checks the receiver application
 * id, the expanded-controller screen and the notification's target screen. It then launches that
 * target screen with a channel's playback intent, as a tap on the notification would. It checks
 * that the target hands over to the player screen with the same channel.
 */
package app.norvator.tv.norvator.playback;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity;
import app.norvator.tv.norvator.start.BackendRule;

/** The cast options the cast framework reads through the manifest's provider, and the notification's screen. */
@RunWith(RobolectricTestRunner.class)
public class CastOptionsTest {
  @Rule public BackendRule backend = new BackendRule();

  @Test
  public void castOptionsNameTheConfiguredReceiverAndThePlayerScreens() throws Exception {
    // Blocks until remote config has loaded, so the options read next are built with the
    // configured values rather than before they exist.
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();   // as at the start
    Application app = RuntimeEnvironment.getApplication();
    CastOptions options = CastContext.getSharedInstance(app).getCastOptions();
    assertEquals("4F8B3483", options.getReceiverApplicationId());
    assertEquals(PlayerDetailsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
    String target = options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName();
    assertEquals(PhantomPlayerActivity.class.getName(), target);

    // the notification's screen opens the player with what is cast
    Intent tap = PlaybackIntents.createIntent(app, PlayerDetailsTest.channel(1, "CT1")).setClassName(app, target);
    PhantomPlayerActivity phantom = Robolectric.buildActivity(PhantomPlayerActivity.class, tap).setup().get();
    // The phantom screen is expected to start the player, which BackendRule.follow picks up as the
    // next screen.
    PlayerDetailsActivity player = BackendRule.follow(phantom, PlayerDetailsActivity.class);
    assertEquals("CT1", player.getChannel().getTitle());
  }
}
