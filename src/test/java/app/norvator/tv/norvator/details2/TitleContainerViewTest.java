/*
 * Drives TitleContainerViewImp inside a bare activity. It sets a title, empty genres, two prices
 * and a more-information bundle, then checks the data-bound views. It also checks that a tap on
 * more information is tracked and starts MoreInformationActivity with the bundle, and that
 * clearContent hides the prices again.
 */
package app.norvator.tv.norvator.details2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.details2.views.TitleContainerViewImp;
import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class TitleContainerViewTest {
  @Test
  public void showsTitlePricesAndGenresAndOpensMoreInformation() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TitleContainerViewImp view = new TitleContainerViewImp(activity);
    activity.setContentView(view);
    view.setTitle("Pelíšky", 0xFFFFFFFF, 0);
    // An empty genre text must leave the genre view gone.
    view.setGenres("", 0);
    view.setPrices(4990, 2990);
    Bundle extras = new Bundle();
    extras.putString("director", "Jan Hřebejk");
    view.setMoreInformation(extras, 0xFFFFFFFF);
    // Flushes the pending bindings now, so the asserts below see the values set above.
    view.getBinding().executePendingBindings();

    assertEquals("Pelíšky", view.getBinding().title.getText().toString());
    assertEquals(View.GONE, view.getBinding().genreText.getVisibility());
    assertEquals(View.VISIBLE, view.getBinding().prices.getVisibility());
    // Prices are given in hundredths: 4990 shows as 49,90 Kč with a decimal comma. The normal
    // price is struck through beside the promo price.
    assertEquals("49,90 Kč", view.getBinding().normalPrice.getText().toString());
    assertEquals("29,90 Kč", view.getBinding().promoPrice.getText().toString());
    assertTrue((view.getBinding().normalPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

    view.getBinding().moreInformationTextView.performClick();
    assertEquals(1, ExApplication.getDataProvider().getTracker().getMoreInformationClicks().size());
    Intent more = shadowOf(activity).getNextStartedActivity();
    MoreInformationActivity info = Robolectric.buildActivity(MoreInformationActivity.class, more).setup().get();
    // The first child of the info screen's content shows the bundle's director value.
    TextView content = (TextView) ((android.view.ViewGroup) info.findViewById(R.id.flContent)).getChildAt(0);
    assertEquals("Jan Hřebejk", content.getText().toString());

    view.clearContent();
    // Flushed again so the cleared state reaches the views.
    view.getBinding().executePendingBindings();
    assertEquals(View.GONE, view.getBinding().prices.getVisibility());
  }
}
