/*
 * Builds a PinView with six dots from an attribute set, measures it with no constraints, and
 * checks its width, the PIN it keeps, and that reset clears it and hides the view.
 */
package app.norvator.tv.norvator.vod;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.streamgroup.skylinkcz.R;

@RunWith(RobolectricTestRunner.class)
public class PinViewTest {
  @Test
  public void sizesToItsDotsKeepsThePinAndResetHidesAndClears() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dotCount, "6").build();
    PinView pin = new PinView(activity, attrs);
    activity.setContentView(pin);
    // A MeasureSpec of 0 is UNSPECIFIED with size 0, so the measured width is the size the view
    // asks for.
    pin.measure(0, 0);
    int dot = activity.getResources().getDimensionPixelSize(R.dimen.pinIconSize);
    int space = activity.getResources().getDimensionPixelSize(R.dimen.spaceDouble);
    // Six dots with five gaps between them plus padding. For example, 40 px dots and 16 px gaps
    // give 240 + 80 = 320 px before padding.
    assertEquals(6 * dot + 5 * space + pin.getPaddingStart() + pin.getPaddingEnd(), pin.getMeasuredWidth());

    pin.setText("1234");
    assertEquals("1234", pin.getPin());
    pin.reset();
    // After reset, the PIN is empty and the view is GONE.
    assertEquals("", pin.getPin());
    assertEquals(View.GONE, pin.getVisibility());
  }
}
