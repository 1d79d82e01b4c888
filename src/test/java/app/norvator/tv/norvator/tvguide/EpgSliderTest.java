/*
 * Drives the EPG slider activity in Robolectric against the backend supplied by BackendRule. A
 * session is opened through the login API, the activity is built and made visible, and settle lets
 * the asynchronous loads land on the main looper. The first test reads every visible, non-empty
 * text through texts, clicks through to the player, and then edits the backend data and sends a
 * favourites broadcast to check that the guide loads again. The second test reads the EPG straight
 * from the data provider, first without a session and then with one. logIn, settle and texts are
 * package-visible static helpers.
 */
package app.norvator.tv.norvator.tvguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.constants.BroadcastActions;
import app.norvator.tv.norvator.drawer.DrawerTest;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.playback.PlayerDetailsActivity;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvguide.epgSlider.EpgSliderActivity;
import app.norvator.tv.norvator.tvguide.epgSlider.EpgSliderItemView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import nl.streamgroup.skylinkcz.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import retrofit2.HttpException;

/** The TV guide slider: channels and what each airs now, from the backend's EPG. */
@RunWith(RobolectricTestRunner.class)
public class EpgSliderTest {
    /**
     * The backend comes from this rule; tests read its player beats and edit its data to shape
     * what the screens get.
     */
    @Rule public BackendRule rule = new BackendRule();

    @Test
    @Config(qualifiers = "h1200dp")   // all three cards
    public void showsChannelsWithTheirProgrammes() throws Exception {
        logIn("jan", "heslo123");
        EpgSliderActivity guide = Robolectric.buildActivity(EpgSliderActivity.class).setup().visible().get();
        // Gives work started while the activity was being created time to finish, and runs the
        // main-thread callbacks it posted, before any scroll event is sent.
        settle();
        // the time line goes to "now" on its first scroll event (a device sends them while drawing)
        for (int i = 0; i < 2; i++) {
            // dispatchOnScrollChanged is not public in ViewTreeObserver, so it is called by
            // reflection; each of the two events is followed by settle.
            ReflectionHelpers.callInstanceMethod(guide.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
            settle();
        }
        // texts skips hidden subtrees and empty labels, so only what the cards actually show is
        // compared.
        List<String> texts = texts(guide.findViewById(R.id.flContent));
        assertTrue(texts.toString(), texts.containsAll(List.of("1", "Evening news", "2", "Football: Sparta - Slavia")));
        // A programme that is not airing now must not appear on any card.
        assertFalse(texts.contains("Yesterday's match"));
        // Prima airs nothing now: its card offers no action (the action acts on a programme)
        View card = DrawerTest.find(guide.findViewById(R.id.flContent), guide.getString(R.string.epg_slider_no_epg_data_available));
        while (!(card instanceof EpgSliderItemView)) card = (View) card.getParent();
        // The card is found by walking up the parents from its no-EPG label until the
        // EpgSliderItemView is reached.
        assertEquals(View.GONE, card.findViewById(R.id.action_icon_group).getVisibility());

        // the channel of the first card plays live
        guide.findViewById(R.id.channel_button).performClick();
        // The player's title and the beats the backend recorded show that the first card's channel
        // was opened and reported.
        PlayerDetailsActivity player = BackendRule.follow(guide, PlayerDetailsActivity.class);
        assertEquals("CT1", player.getTitleView().getBinding().title.getText().toString());
        // Exactly one beat, and it names the first channel, so nothing else was played along the
        // way.
        assertEquals(List.of("ct1"), rule.backend.player.beats);

        // favourites changed: the channels and their programmes are loaded again
        rule.backend.data.getAsJsonArray("programs").get(0).getAsJsonObject().addProperty("title", "Late news");
        // The programme title was changed in the backend before the broadcast, so the new title
        // can show only if the guide fetches again instead of reusing what it holds.
        LocalBroadcastManager.getInstance(guide).sendBroadcast(new Intent(BroadcastActions.FAVOURITES_CHANGED));
        settle();
        assertTrue(texts(guide.findViewById(R.id.flContent)).contains("Late news"));
    }

    @Test
    public void channelsArePlayableOnlyWithTheSessionsSubscription() {
        DataProvider dp = ExApplication.getDataProvider();
        // Before any login the EPG request fails with an HttpException; the test observer waits up
        // to five seconds for it.
        assertTrue(dp.epg().epg().test().awaitDone(5, TimeUnit.SECONDS).errors().get(0) instanceof HttpException);
        logIn("petr", "heslo");
        List<Channel> channels = dp.epg().epg().blockingGet().getChannels();
        assertEquals("CT1", channels.get(0).getTitle());
        // For this user's subscription the first channel is playable and the third is not.
        assertTrue(channels.get(0).getCanUserPlayIt());
        assertEquals("Prima", channels.get(2).getTitle());
        assertFalse(channels.get(2).getCanUserPlayIt());
    }

    /**
     * Logs in through the login API with a fixed device id and name, waiting with blockingGet,
     * then stores the returned secret with the saved login so that later data-provider calls carry
     * the session.
     */
    static void logIn(String user, String password) {
        DataProvider dp = ExApplication.getDataProvider();
        String secret = dp.loginApi().login(new LoginRequest("norvator", user, password, "test-device", "Test")).blockingGet().body().getSecret();
        dp.account().loggedIn(new Account.SavedLogin("norvator", user, password), secret);
    }

    /**
     * Each round alternates a real 300 ms sleep, which gives background threads time to answer,
     * with one second of main-looper idling, which runs what they posted and anything delayed by
     * up to a second. Three rounds let a result that starts another request be followed through,
     * at about 0.9 s of wall time per call.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE contributes nothing and hides its
     * whole subtree, because neither branch runs for it. Empty texts are left out.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
