/*
 * Checks the pick-and-mix flow from the overview screen to the PIN screen and back. The overview
 * gets an offer, the picked channel names and the owned products as intent extras. It shows a
 * header naming the product that holds the offer and one grid entry per channel. Saving opens the
 * PIN screen, where a wrong PIN leaves the backend's picks untouched and the right one stores them
 * and finishes with OK. That result, fed back to the overview, makes the overview finish with OK
 * too.
 */
package app.norvator.tv.norvator.pick_mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.login.LoginRequest;
import app.norvator.tv.norvator.model.Product;
import app.norvator.tv.norvator.model.channel.PickMixOffer;
import app.norvator.tv.norvator.providers.Account;
import app.norvator.tv.norvator.start.BackendRule;
import app.norvator.tv.norvator.vod.PinView;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class PickMixTest {
  @Rule public BackendRule rule = new BackendRule();

  @Test
  public void overviewShowsThePickedChannelsAndThePinScreenSavesTheChoiceOnlyWithTheRightPin() {
    DataProvider dp = ExApplication.getDataProvider();
    // The session is opened first, as the PIN check and the stored picks are tied to the logged-in
    // user.
    String secret = dp.loginApi().login(new LoginRequest("norvator", "lucie", "heslo", "phone-7", "Phone")).blockingGet().body().getSecret();
    dp.account().loggedIn(new Account.SavedLogin("norvator", "lucie", "heslo"), secret);
    PickMixOffer offer = new PickMixOffer();
    // Offer id 4 with picked station ids 1 and 3; these ids are what the backend later stores as
    // [1,3] under key "4".
    offer.setOffer(4);
    offer.setName("Pick 2");
    offer.setPickedStations(Arrays.asList(1, 3));
    Product other = new Product();
    other.setName("Sport");
    // 1L << 2 sets bit 2 only, which does not match offer 4, so this owned product is not expected
    // in the header even though it comes first in the list.
    other.setOffers(1L << 2);
    other.setOwned(true);
    Product family = new Product();
    family.setName("Family package");
    // Bit 4 matches offer 4, which is why the header names this product.
    family.setOffers(1L << 4);
    family.setOwned(true);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickMixOverviewActivity.class)
        .putExtra(PickMixPinView.EXTRA_OFFER, offer)
        .putStringArrayListExtra(PickMixPinView.EXTRA_CHANNELS, new ArrayList<>(Arrays.asList("CT1", "Prima")))
        .putParcelableArrayListExtra(PickMixPinView.EXTRA_PRODUCTS, new ArrayList<>(Arrays.asList(other, family)));

    PickMixOverviewActivity overview = Robolectric.buildActivity(PickMixOverviewActivity.class, intent).setup().get();
    // the name of the owned product that holds the offer
    assertEquals("Your channels in Family package", ((TextView) overview.findViewById(R.id.headerText)).getText().toString());
    // One grid child per channel name in the extras: two names give two entries.
    assertEquals(2, ((ViewGroup) overview.findViewById(R.id.pickedGrid)).getChildCount());

    overview.findViewById(R.id.saveBtn).performClick();
    // The intent that started the PIN screen is kept so its result can be delivered back to the
    // overview at the end.
    Intent toPin = shadowOf(overview).peekNextStartedActivityForResult().intent;
    PickMixPinActivity pinScreen = BackendRule.follow(overview, PickMixPinActivity.class);
    PinView pin = pinScreen.findViewById(R.id.pin);
    pin.setText("9999");
    BackendRule.idle();
    assertEquals("Wrong PIN", ((TextView) pinScreen.findViewById(R.id.pin_message)).getText().toString());
    assertEquals("", pin.getPin());
    assertFalse(pinScreen.isFinishing());
    // Nothing has been saved after the wrong PIN: the backend's pickMix object has no picks entry
    // at all.
    assertFalse(rule.backend.data.getAsJsonObject("pickMix").has("picks"));

    pin.setText("1234");
    BackendRule.idle();
    assertTrue(pinScreen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
    // Picks are stored per user and then per offer id as a string key, holding the station ids in
    // the order given.
    assertEquals("[1,3]", rule.backend.data.getAsJsonObject("pickMix").getAsJsonObject("picks").getAsJsonObject("lucie").get("4").toString());

    // Hands the PIN screen's OK back to the overview under the intent it started with; the
    // overview is expected to pass it on and finish.
    shadowOf(overview).receiveResult(toPin, Activity.RESULT_OK, null);
    assertTrue(overview.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(overview).getResultCode());
  }
}
