/*
 * Exercises the VOD screens against the backend supplied by BackendRule. A user logs in through
 * the login API after remote config is loaded. Pages are either built directly from intents or
 * reached from the home drawer, and BackendRule.idle runs after each step so that their loads
 * finish. Grids are reached through the page's TabsView and read through the VodsView adapter. In
 * the SVOD grid that adapter counts one item more than its data, with the first film at position
 * 1. Other tests cover the genre filter, a backend failure for one owner, the owner and feed
 * screens, and the parental PIN.
 */
package app.norvator.tv.norvator.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.homepage.m7discovery.M7DiscoveryActivity;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.model.feed.Feed;
import app.norvator.tv.norvator.model.owner.Owner;
import app.norvator.tv.norvator.model.owner.OwnersType;
import app.norvator.tv.norvator.model.vod.Vod;
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.playback.PlaybackIntents;
import app.norvator.tv.norvator.playback.PlayerDetailsActivity;
import app.norvator.tv.norvator.playback.PlayerRepository;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tabs.TabsView;
import app.norvator.tv.norvator.vod.pages.AntenaActivity;
import app.norvator.tv.norvator.vod.pages.SvodActivity;
import app.norvator.tv.norvator.vod.pages.TvodActivity;
import app.norvator.tv.norvator.vod.pages.VodActivity;
import app.norvator.tv.norvator.vod.pages.VoyoActivity;
import nl.streamgroup.skylinkcz.R;

/** The VOD pages, their tabs and grids, the owner and feed screens, from the backend's VOD data. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {
  /**
   * Each test edits or inspects this rule's backend data and its record of ad requests.
   */
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void eachVodPageOfTheDrawerHasATabPerOwnerOfItsTypeAndKind() {
    logIn("petr");
    M7DiscoveryActivity home = Robolectric.buildActivity(M7DiscoveryActivity.class).setup().get();
    // Lets the home screen's loads finish so that its drawer entries exist before assertTabs
    // searches them.
    BackendRule.idle();
    assertTabs(home, "MovieGo", TvodActivity.class, "Movies");
    assertTabs(home, "MovieGo Unlimited", SvodActivity.class, "HBO: Movies", "HBO: Series", "Private Club");
    assertTabs(home, "Voyo", VoyoActivity.class, "Movies", "Series");
    assertTabs(home, "Antena Play", AntenaActivity.class, "Series");
  }

  @Test
  public void aGridShowsItsOwnersVodsAfterTheAdAndTheNextPageOnScroll() {
    logIn("petr");
    VodsView grid = (VodsView) tabs(page(SvodActivity.class, OwnersType.SVOD)).getPage(0);
    // Twenty films but twenty-one items: the extra item sits ahead of the data, at position 0.
    assertEquals(20, grid.adapter.getDataCount());
    assertEquals(21, grid.adapter.getItemCount());
    // The backend's log of ad requests must contain one for zone 3 with the owner as its source.
    assertTrue(rule.backend.openX.requests.toString(),
        rule.backend.openX.requests.stream().anyMatch(r -> r.contains("zoneid=3") && r.contains("source=HBO")));

    // Scrolling far past the end asks for the next page, and idle lets it arrive: 20 + 8 = 28.
    grid.getRecycler().scrollBy(0, 100_000);
    BackendRule.idle();
    assertEquals(28, grid.adapter.getDataCount());
  }

  @Test
  public void tappingAMovieOpensThePlayerForIt() {
    logIn("petr");
    VodActivity page = page(SvodActivity.class, OwnersType.SVOD);
    VodsView grid = (VodsView) tabs(page).getPage(0);
    // Position 1 is the first film, because position 0 is the extra item.
    grid.getRecycler().findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent play = shadowOf(page).getNextStartedActivity();
    assertEquals(PlayerDetailsActivity.class.getName(), play.getComponent().getClassName());
    assertEquals("The Bridge", ((Vod) play.getSerializableExtra(PlaybackIntents.EXTRA_VOD)).getTitle());
  }

  @Test
  public void everyFilmOfEveryTabOfTheFourPagesGetsAStreamForTheUserOfTheReadme() {
    logIn("lucie");
    // A PlayerRepository is built directly so that the stream for each film can be asked for
    // without starting the player.
    PlayerRepository player = new PlayerRepository(ExApplication.getDataProvider());
    List<String> played = new ArrayList<>();
    for (OwnersType type : Arrays.asList(OwnersType.TVOD, OwnersType.SVOD, OwnersType.VOYO, OwnersType.ANTENA)) {
      // Maps each owner type to its page class; ANTENA is the one left for the last branch.
      VodActivity page = page(type == OwnersType.TVOD ? TvodActivity.class : type == OwnersType.SVOD ? SvodActivity.class
          : type == OwnersType.VOYO ? VoyoActivity.class : AntenaActivity.class, type);
      TabsView tabs = tabs(page);
      for (int tab = 0; tab < tabs.getData().size(); tab++) {
        // Selecting a tab and idling makes that tab's page load before it is read.
        tabs.setSelected(tab);
        BackendRule.idle();
        VodsView grid = (VodsView) tabs.getPage(tab);
        // loaded starts at -1 so the loop runs at least once. It stops when a scroll and idle add
        // nothing, for example 20, then 28, then 28.
        for (int loaded = -1; loaded != grid.adapter.getDataCount(); ) {   // scroll until the last page is in
          loaded = grid.adapter.getDataCount();
          grid.getRecycler().scrollBy(0, 100_000);
          BackendRule.idle();
        }
        // The films fill the last dataCount positions. With 28 films and 29 items, i runs from 1
        // to 28.
        for (int i = grid.adapter.getItemCount() - grid.adapter.getDataCount(); i < grid.adapter.getItemCount(); i++) {
          // Holders are created and bound by hand so that every position gets clicked, not only
          // the ones the recycler has laid out.
          RecyclerView.ViewHolder holder = grid.adapter.createViewHolder(grid.getRecycler(), grid.adapter.getItemViewType(i));
          grid.adapter.bindViewHolder(holder, i);
          holder.itemView.performClick();   // the tap opens the player, which asks the backend for the film's stream
          Vod vod = (Vod) shadowOf(page).getNextStartedActivity().getSerializableExtra(PlaybackIntents.EXTRA_VOD);
          // An empty error string means the backend found a stream for the film's id; the title
          // serves as the failure message.
          assertEquals(vod.getTitle(), "", player.mediaUrl(null, null, vod.getId()).blockingGet().getError());
          played.add(vod.getTitle());
        }
      }
    }
    // A sample of films spread over every page must be among those played.
    assertTrue(played.toString(), played.containsAll(List.of("The Bridge", "Kings", "HBO Drama 125", "Private Erotic 139",
        "MovieGo Drama 134", "Voyo Drama 128", "Voyo Comedy 132", "Antena Comedy 142")));
  }

  @Test
  public void aChosenGenreNarrowsTheGrids() {
    logIn("petr");
    VodActivity page = page(SvodActivity.class, OwnersType.SVOD);
    // The first click on the filter button opens the panel with the genre boxes.
    page.findViewById(R.id.filterFab).performClick();
    BackendRule.idle();
    ViewGroup options = (ViewGroup) ((ViewGroup) page.findViewById(R.id.filterPanel)).getChildAt(0);
    List<String> genres = new ArrayList<>();
    // Child 0 is skipped; only children from index 1 on are read as genre check boxes.
    for (int i = 1; i < options.getChildCount(); i++) {
      CheckBox box = (CheckBox) options.getChildAt(i);
      genres.add(box.getText().toString());
      if (box.getText().toString().equals("Drama")) box.setChecked(true);
    }
    assertEquals(Arrays.asList("Action", "Comedy", "Drama", "Erotic"), genres);
    // The second click applies the checked genre.
    page.findViewById(R.id.filterFab).performClick();
    BackendRule.idle();
    BackendRule.idle();
    VodsView grid = (VodsView) tabs(page).getPage(0);
    // Only the eight Drama films remain in the first tab.
    assertEquals(8, grid.adapter.getDataCount());
    // Only texts that start with the owner's prefix are film titles here, and each of them must
    // name the genre.
    assertTrue(texts(grid).stream().filter(t -> t.startsWith("HBO ")).allMatch(t -> t.contains("Drama")));
  }

  @Test
  public void anOwnerTheBackendFailsForShowsAnEmptyGridWhileTheOthersShowTheirs() {
    logIn("petr");
    TabsView tabs = tabs(page(SvodActivity.class, OwnersType.SVOD));
    assertEquals(20, ((VodsView) tabs.getPage(0)).adapter.getDataCount());
    // The owner is removed after the first tab has loaded, so only the later request for it fails.
    // The removed element is checked to be the expected owner.
    JsonElement gone = rule.backend.data.getAsJsonArray("vodOwners").remove(1);
    assertEquals("Private", gone.getAsJsonObject().get("id").getAsString());
    // The third tab belongs to the removed owner.
    tabs.setSelected(2);
    BackendRule.idle();
    VodsView failed = (VodsView) tabs.getPage(2);
    assertEquals(0, failed.adapter.getDataCount());
    // A failed load leaves an empty grid with its placeholder text, while the other tabs keep
    // theirs.
    assertTrue(texts(failed).contains("There is nothing here yet"));
  }

  @Test
  public void ownerScreenShowsTheOwnersMoviesAndSeries() {
    logIn("petr");
    // The owner is built directly rather than taken from the backend.
    Activity screen = owner(new Owner("Voyo", "Voyo", 0, OwnersType.VOYO));
    assertEquals("Voyo", ((androidx.appcompat.app.AppCompatActivity) screen).getSupportActionBar().getTitle().toString());
    TabsView tabs = find(screen.getWindow().getDecorView(), TabsView.class);
    assertEquals(Arrays.asList("Movies", "Series"), titles(tabs));
    assertEquals(7, ((VodsView) tabs.getPage(0)).adapter.getDataCount());
    // No activity was started, so this owner asks for no PIN.
    assertNull(shadowOf(screen).getNextStartedActivity());
  }

  @Test
  public void anAdultOwnerAsksForTheParentalPinAndClosesWithoutTheRightOne() {
    logIn("lucie");
    // Differs from the owner above by its third argument, 1.
    Owner adult = new Owner("Private", "Private Club", 1, OwnersType.SVOD);
    Activity closed = owner(adult);
    // peek leaves the request recorded; its intent is kept so that the PIN screen's result can be
    // delivered back later.
    Intent ask = shadowOf(closed).peekNextStartedActivityForResult().intent;
    ParentalPinActivity pin = BackendRule.follow(closed, ParentalPinActivity.class);
    ((TextView) pin.findViewById(R.id.pin_view)).setText("0000");
    // With a wrong PIN the PIN screen stays open.
    BackendRule.idle();
    assertFalse(pin.isFinishing());
    pin.onBackPressed();
    // Robolectric does not route results between the two activities itself, so the result of
    // leaving with back is handed to the owner screen by hand.
    shadowOf(closed).receiveResult(ask, shadowOf(pin).getResultCode(), null);
    // Without the right PIN the owner screen closes.
    assertTrue(closed.isFinishing());

    Activity kept = owner(adult);
    ask = shadowOf(kept).peekNextStartedActivityForResult().intent;
    pin = BackendRule.follow(kept, ParentalPinActivity.class);
    ((TextView) pin.findViewById(R.id.pin_view)).setText("1234");
    // The right PIN finishes the screen with RESULT_OK, which keeps the owner screen open.
    BackendRule.idle();
    assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    shadowOf(kept).receiveResult(ask, Activity.RESULT_OK, null);
    assertFalse(kept.isFinishing());
  }

  @Test
  public void feedScreenListsTheFeedsMoviesAndAnAdultFeedAsksForThePin() {
    logIn("petr");
    FeedActivity family = feed("family", "Family", 0);
    assertEquals("Family", family.getSupportActionBar().getTitle().toString());
    VodsView grid = find(family.getWindow().getDecorView(), VodsView.class);
    // The item count equals the two films: this grid has no extra item.
    assertEquals(2, grid.adapter.getItemCount());
    assertTrue(texts(grid).containsAll(Arrays.asList("Northern Lights", "Kings")));
    assertNull(shadowOf(family).getNextStartedActivity());

    FeedActivity night = feed("night", "After midnight", 1);
    // A feed with flag 1 starts the PIN screen first.
    assertEquals(ParentalPinActivity.class.getName(), shadowOf(night).getNextStartedActivity().getComponent().getClassName());
  }

  private void logIn(String user) {
    DataProvider dp = ExApplication.getDataProvider();
    // Remote config is loaded before logging in, waiting with blockingGet.
    ExApplication.getAppComponent().getRemoteConfigProvider().load().blockingGet();
    String secret = dp.loginApi().login(new LoginRequest("norvator", user, "heslo", "test-device", "Test")).blockingGet().body().getSecret();
    dp.account().loggedIn(new Account.SavedLogin("norvator", user, "heslo"), secret);
  }

  /**
   * Clicks every drawer entry whose text equals entry, casting each child to TextView. It then
   * follows the started page and compares its title and its tab titles in order.
   */
  private static void assertTabs(Activity home, String entry, Class<? extends VodActivity> screen, String... titles) {
    ViewGroup entries = home.findViewById(R.id.drawerEntries);
    for (int i = 0; i < entries.getChildCount(); i++) {
      if (((TextView) entries.getChildAt(i)).getText().toString().equals(entry)) entries.getChildAt(i).performClick();
    }
    VodActivity page = BackendRule.follow(home, screen);
    assertEquals(entry, page.getSupportActionBar().getTitle().toString());
    assertEquals(Arrays.asList(titles), titles(tabs(page)));
  }

  /**
   * Builds the page from an intent that carries the type and uses the type's name as the title,
   * then idles so that its tabs and first grid load.
   */
  private static VodActivity page(Class<? extends VodActivity> screen, OwnersType type) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
        .putExtra("VodActivity.extra_type", type).putExtra("VodActivity.extra_title", type.name());
    VodActivity page = Robolectric.buildActivity(screen, intent).setup().get();
    BackendRule.idle();
    return page;
  }

  /**
   * Opens the owner screen for the given owner and idles so its content or its PIN request is in
   * place.
   */
  private static Activity owner(Owner owner) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnerActivity.class).putExtra("OwnerActivity.extra_owner", owner);
    Activity screen = Robolectric.buildActivity(OwnerActivity.class, intent).setup().get();
    BackendRule.idle();
    return screen;
  }

  /**
   * Passes the feed as a serializable extra with the FEED tab type, then idles so the grid is
   * filled.
   */
  private static FeedActivity feed(String id, String name, int flag) {
    Feed feed = new Feed();
    feed.setId(id);
    feed.setName(name);
    feed.setFlag(flag);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedActivity.class)
        .putExtra("FeedVodActivity.extra_feed", (Serializable) feed).putExtra("VodActivity.extra_tab_type", VodActivity.TabType.FEED);
    FeedActivity screen = Robolectric.buildActivity(FeedActivity.class, intent).setup().get();
    BackendRule.idle();
    return screen;
  }

  private static TabsView tabs(Activity page) {
    return find(page.getWindow().getDecorView(), TabsView.class);
  }

  private static List<String> titles(TabsView tabs) {
    return tabs.getData().stream().map(TabsView.TabItem::getTitle).collect(Collectors.toList());
  }

  /**
   * Depth-first search that returns the first view of the type, starting with root itself, or null
   * when there is none.
   */
  private static <T extends View> T find(View root, Class<T> type) {
    if (type.isInstance(root)) return type.cast(root);
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        T found = find(((ViewGroup) root).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * isShown counts a view only if it and all its ancestors are visible. Empty texts are kept.
   */
  private static List<String> texts(View root) {
    List<String> texts = new ArrayList<>();
    if (root instanceof TextView && root.isShown()) texts.add(((TextView) root).getText().toString());
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
    }
    return texts;
  }
}
