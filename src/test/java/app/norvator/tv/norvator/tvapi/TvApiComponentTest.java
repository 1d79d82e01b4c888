/*
 * Tests TVApiSingleComponentActivity on discovery pages: rows of assets paged from the fake
 * backend, an empty row being dropped, the More grid, playback from a tapped asset, and the error
 * for an unknown page. open, which ShortsTest also uses, wraps a UiNavigation in a StartComponent
 * extra, builds the activity and idles so the first backend responses are already shown. titles
 * reads a row's assets from its adapter. row scrolls the outer list before taking a holder,
 * because only laid-out positions have one.
 */
package app.norvator.tv.norvator.tvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.norvator.tv.norvator.model.tvapi.ComponentLocation;
import app.norvator.tv.norvator.model.tvapi.ShortAsset;
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent;
import app.norvator.tv.norvator.model.tvapi.components.StartComponent;
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation;
import app.norvator.tv.norvator.playback.PlayerDetailsActivity;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity;
import assets.AssetsAdapter;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class TvApiComponentTest {
  @Rule public BackendRule rule = new BackendRule();

  /**
   * The StartComponent travels under "key_component_extra", with the title as its first two
   * arguments, an empty list and ComponentLocation.START.
   */
  static TVApiSingleComponentActivity open(String title, UiNavigation component) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVApiSingleComponentActivity.class)
        .putExtra("key_component_extra", new StartComponent(title, title, null, null, component,
            Collections.emptyList(), ComponentLocation.START, null));
    TVApiSingleComponentActivity activity = Robolectric.buildActivity(TVApiSingleComponentActivity.class, intent).setup().get();
    BackendRule.idle();
    return activity;
  }

  /**
   * Reads the AssetsAdapter's data rather than the child views, so assets scrolled off screen are
   * counted too.
   */
  static List<String> titles(View row) {
    RecyclerView assets = row.findViewById(R.id.section_assets);
    List<String> out = new ArrayList<>();
    for (ShortAsset a : ((AssetsAdapter) assets.getAdapter()).getAssets()) out.add(a.getTitle());
    return out;
  }

  static View row(RecyclerView rows, int position) {
    // Without scrolling and idling first, findViewHolderForAdapterPosition can return null, and
    // reading itemView would then throw a NullPointerException.
    rows.scrollToPosition(position);
    BackendRule.idle();
    return rows.findViewHolderForAdapterPosition(position).itemView;
  }

  @Test
  public void discoveryPageShowsItsRowsWithAssetsPagedFromTheBackend() {
    TVApiSingleComponentActivity activity = open("Discovery", new DiscoveryComponent("home", null, null));
    RecyclerView rows = activity.findViewById(R.id.tvapi_rows);
    View first = rows.getChildAt(0);
    assertEquals("New films", ((TextView) first.findViewById(R.id.section_title)).getText().toString());
    // 6 new films: the first page of 5, then the next one when the row is scrolled to its end
    assertEquals("[The Bridge, Northern Lights, Mountain Rescue, Old Town, River Song]", titles(first).toString());
    ((RecyclerView) first.findViewById(R.id.section_assets)).scrollBy(400, 0);
    // Idling lets the second page's single asset arrive and be appended after the first five.
    BackendRule.idle();
    assertEquals("[The Bridge, Northern Lights, Mountain Rescue, Old Town, River Song, Last Summer]", titles(first).toString());
    // The subtitle of the first asset card is taken from the backend data.
    assertEquals("HBO", ((TextView) ((RecyclerView) first.findViewById(R.id.section_assets)).getChildAt(0).findViewById(R.id.asset_subtitle)).getText().toString());
    assertEquals("[The Bridge, Northern Lights, River Song, Kings]", titles(row(rows, 1)).toString());
    assertEquals("[CT1, Nova, Prima]", titles(row(rows, 2)).toString());
    // the documentaries row has no assets: it is dropped, and the caller is told the content changed
    assertEquals(4, rows.getAdapter().getItemCount());
    rows.scrollToPosition(3);
    BackendRule.idle();
    assertEquals(3, rows.getAdapter().getItemCount());
    activity.onBackPressed();
    // Back finishes the screen with RESULT_OK, and refresh_needed is set because a row was
    // removed.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh_needed", false));
  }

  @Test
  public void moreOpensAllTheRowsAssetsInAGrid() {
    TVApiSingleComponentActivity activity = open("Discovery", new DiscoveryComponent("home", null, null));
    RecyclerView rows = activity.findViewById(R.id.tvapi_rows);
    TextView more = rows.getChildAt(0).findViewById(R.id.section_see_all);
    assertEquals("More", more.getText().toString());
    // More starts a second TVApiSingleComponentActivity, which BackendRule.follow builds from the
    // started intent.
    more.performClick();
    TVApiSingleComponentActivity grid = BackendRule.follow(activity, TVApiSingleComponentActivity.class);
    assertEquals("All new films", ((TextView) grid.findViewById(R.id.tvapi_component_title)).getText().toString());
    RecyclerView gridRows = grid.findViewById(R.id.tvapi_rows);
    // The grid's first row holds all 6 assets, against the 5 on the discovery row's first page.
    assertEquals(6, titles(gridRows.getChildAt(0)).size());
  }

  @Test
  public void aTappedFilmOrChannelPlaysOnThePlayerScreen() {
    TVApiSingleComponentActivity activity = open("Discovery", new DiscoveryComponent("home", null, null));
    RecyclerView rows = activity.findViewById(R.id.tvapi_rows);
    ((RecyclerView) rows.getChildAt(0).findViewById(R.id.section_assets)).getChildAt(0).performClick();
    PlayerDetailsActivity film = BackendRule.follow(activity, PlayerDetailsActivity.class);
    assertEquals("The Bridge", film.getTitleView().getBinding().title.getText().toString());
    ((RecyclerView) row(rows, 2).findViewById(R.id.section_assets)).getChildAt(1).performClick();
    PlayerDetailsActivity channel = BackendRule.follow(activity, PlayerDetailsActivity.class);
    assertEquals("Nova", channel.getTitleView().getBinding().title.getText().toString());
    // The backend's player records one beat per playback, in order: the film's stream first, then
    // the channel's.
    assertEquals(List.of("v1", "nova"), rule.backend.player.beats);
  }

  @Test
  public void anUnknownPageShowsTheError() {
    TVApiSingleComponentActivity activity = open("Gone", new DiscoveryComponent("gone", null, null));
    TextView message = activity.findViewById(R.id.tvapi_component_message);
    assertEquals(View.VISIBLE, message.getVisibility());
    // The fake backend answers 404 for the page id "gone", and the status code appears in the
    // message.
    assertEquals("Something went wrong (404)", message.getText().toString());
  }
}
