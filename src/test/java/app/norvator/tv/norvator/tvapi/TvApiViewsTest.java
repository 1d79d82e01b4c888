/*
 * Checks standalone views built directly on the Robolectric application context, with no backend
 * rule: a checkable list item, a row of related keys, the download quality picker, the cast
 * button, and a text view that shortens links. Each test creates the view and gives it data,
 * preferences or state. It then reads back the view's children, the calls made to its listener, or
 * the next activity started from the application's shadow.
 */
package app.norvator.tv.norvator.tvapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.norvator.tv.norvator.ds.models.view_resources.Resource;
import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.model.tvapi.ShortAsset;
import app.norvator.tv.norvator.playback.cast.CastState;
import app.norvator.tv.norvator.tvapi.view.CastButton;
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView;
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow;
import quality.BitrateSelection;
import tv.norvator.download_to_go.exoplayer.model.DownloadError;
import app.norvator.tv.norvator.tvapi.details.view.ShowMoreTextView;
import nl.streamgroup.skylinkcz.R;
import related.RelatedRowData;
import tv.norvator.norvator_components.CheckableItemView;

@RunWith(RobolectricTestRunner.class)
public class TvApiViewsTest {
  /**
   * One application context serves as the Context for every view and preference read in these
   * tests.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void checkableRowShowsItsCheckAndRelatedRowSelectsAndReports() {
    CheckableItemView item = new CheckableItemView(app);
    item.setItemName("english");
    item.setChecked(true);
    // The name is shown with its first letter upper-cased, so "english" appears as "English".
    assertEquals("English", item.getItemName().toString());
    assertEquals(View.VISIBLE, item.findViewById(R.id.checked_icon).getVisibility());
    assertEquals(ContextCompat.getColor(app, R.color.smc_color_menu_text_selected),
        ((TextView) item.findViewById(R.id.item_name)).getCurrentTextColor());
    item.setChecked(false);
    // Unchecking hides the icon as INVISIBLE rather than GONE, so the row keeps its layout space.
    assertEquals(View.INVISIBLE, item.findViewById(R.id.checked_icon).getVisibility());

    FloatingRelatedRow row = new FloatingRelatedRow(app);
    List<String> picked = new ArrayList<>();
    // A LinkedHashMap keeps insertion order, so the row's child 0 is "s1" and child 1 is "s2".
    Map<String, String> items = new LinkedHashMap<>();
    items.put("s1", "Season 1");
    items.put("s2", "Season 2");
    row.bindData(new RelatedRowData() {
      public String selectedKey() { return "s2"; }
      public Map<String, String> items() { return items; }
    }, new FloatingRelatedRow.RowCallback() {
      public void onScrolled(int x, int y) { }
      public void onItemSelected(String key) { picked.add(key); }
      public void onItemsLoaded(Resource<? extends RelatedRowData> data) { }
      public Integer getScrollPosition() { return null; }
    });
    LinearLayout container = row.findViewById(R.id.row_container);
    // Labels are shown upper-cased.
    assertEquals("SEASON 1", ((TextView) container.getChildAt(0)).getText().toString());
    assertFalse(container.getChildAt(0).isSelected());
    // Only the child whose key equals selectedKey ("s2") is selected.
    assertTrue(container.getChildAt(1).isSelected());
    container.getChildAt(0).performClick();
    // A click reports the tapped child's key through onItemSelected, even though "s1" was not the
    // selected key.
    assertEquals("[s1]", picked.toString());
  }

  @Test
  public void downloadQualityPickerOffersTheOperatorsBitratesAndHonoursMobileData() {
    android.content.SharedPreferences sp = ExApplication.getDataProvider().sharedPrefs();
    // The bitrates are stored unordered. Medium resolves to 2000000, the middle value once the
    // list is sorted, not the middle of the stored order (1000000).
    sp.edit().putString(prefs.AppPrefs.BITRATES, "3000000,1000000,2000000").putBoolean(prefs.AppPrefs.CELLULAR_BLOCKED, false).apply();
    DownloadQualityView picker = new DownloadQualityView(app);
    List<String> chosen = new ArrayList<>();
    DownloadQualityView.QualityListener listener = new DownloadQualityView.QualityListener() {
      public void onQualitySelected(ShortAsset asset, BitrateSelection quality) { chosen.add(quality.toKey() + "@" + quality.getBitrate()); }
      public void onQualityError(ShortAsset asset, BitrateSelection quality, DownloadError error) { chosen.add(error.name()); }
    };
    // showQualityOptions returns true here, and the picker's quality rows are then available for
    // clicks.
    assertTrue(picker.showQualityOptions("vod_detail", null, true, listener));
    TextView medium = picker.findViewById(R.id.ll_medium_quality).findViewById(R.id.title);
    assertEquals("Medium", medium.getText().toString());
    picker.findViewById(R.id.ll_medium_quality).performClick();
    // The listener receives the selection's key and bitrate for the medium row.
    assertEquals("[medium@2000000]", chosen.toString());

    // mobile data switched off while on mobile data: an error, and the network settings open
    ((android.widget.Checkable) picker.findViewById(R.id.cellular_checkbox).findViewById(R.id.control_switch)).setChecked(false);
    // Marking the active network as cellular makes the picker see mobile data while the cellular
    // switch is off.
    android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
    android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_CELLULAR);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    picker.findViewById(R.id.ll_max_quality).performClick();
    // Index 1 is the second listener call; the error is reported with its enum name.
    assertEquals("WIFI_ONLY_ERROR", chosen.get(1));
    // Alongside the error, the wireless settings screen is started from the application context.
    assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void castButtonFollowsTheCastState() {
    // The button is given a Material Components theme through a ContextThemeWrapper.
    CastButton button = new CastButton(new android.view.ContextThemeWrapper(app, R.style.Theme_MaterialComponents_Light));
    button.setCastState(CastState.STATE_CONNECTED);
    assertEquals(View.VISIBLE, button.getVisibility());
    // When connected, the button is visible and shows the icon with this code.
    assertEquals("e92b", ((eg.IconDrawable) button.getDrawable()).getCode());
    button.setCastState(CastState.STATE_UNAVAILABLE);
    // The button is only GONE after the main looper advances, so hiding for STATE_UNAVAILABLE runs
    // as posted work.
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    assertEquals(View.GONE, button.getVisibility());
    // casting: a hidden button stays hidden
    button.setCastState(CastState.STATE_CASTING);
    button.showButton(false);
    assertEquals(View.GONE, button.getVisibility());
  }

  @Test
  public void showMoreTextShortensLinksThatOpenInFull() {
    ShowMoreTextView text = new ShowMoreTextView(app, null);
    text.setText("Terms at https://example.com/privacy/terms today");
    // The URL is shortened to its host followed by "/…", while the text around it is kept.
    assertEquals("Terms at example.com/… today", text.getText().toString());
    ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
    links[0].onClick(text);
    Intent opened = shadowOf(app).getNextStartedActivity();
    // The link's ClickableSpan opens the full, unshortened URL as the started intent's data.
    assertEquals("https://example.com/privacy/terms", opened.getDataString());
  }
}
