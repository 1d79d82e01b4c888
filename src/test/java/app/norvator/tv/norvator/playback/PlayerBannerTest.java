/*
 * Places a banner view in an activity run with the landscape qualifier and checks two behaviours.
 * A click records the link in the engagement tracker and opens it as a view intent. An image URL
 * for a zone where the ad server has no ad makes the banner hide. The hide happens only after the
 * image request is answered, so a local polling helper pumps the main looper until the banner is
 * gone.
 */
package app.norvator.tv.norvator.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.openx.PlayerBannerContract;
import app.norvator.tv.norvator.openx.PlayerBannerView;
import app.norvator.tv.norvator.providers.Engagement;
import app.norvator.tv.norvator.start.BackendRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerBannerTest {
  @Rule public BackendRule backend = new BackendRule();

  /**
   * Polls for up to ten seconds of real time. Each round advances the main looper by 50 ms of
   * virtual time and sleeps 50 ms, so both posted UI work and replies arriving on other threads
   * can progress.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    long until = System.currentTimeMillis() + 10_000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > until) fail("timed out ");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
  }

  @Test
  public void bannerOpensItsLinkAndHidesWhenTheAdServerHasNoImage() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    PlayerBannerView banner = new PlayerBannerView(activity);
    activity.setContentView(banner);
    banner.setPresenter(() -> true);
    banner.setVisibleInLandscape(true);
    // With the presenter set and landscape display allowed, the banner is visible before any image
    // is given.
    assertEquals(View.VISIBLE, banner.getVisibility());

    Engagement engagement = ExApplication.getDataProvider().getEngagement();
    banner.setBannerAction("https://shop.example/offer", engagement);
    banner.performClick();
    // The first click recorded by the engagement tracker is this link, so the click is tracked as
    // well as opened.
    assertEquals("https://shop.example/offer", engagement.getClicks().get(0));
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Uri.parse("https://shop.example/offer"), opened.getData());

    // The delivery path is built on the backend's base URL so the image request reaches the test's
    // ad server, which records each request it gets.
    String delivery = backend.backend.baseUrl() + "www/delivery/avw.php?zoneid=";
    banner.setImageUrl(delivery + "99");   // no ad in that zone: the banner hides
    await(() -> banner.getVisibility() == View.GONE);
    // The ad server records requests as path plus query without the host, so the recorded line is
    // matched in that form.
    assertTrue(backend.backend.openX.requests.contains("/www/delivery/avw.php?zoneid=99"));
  }
}
