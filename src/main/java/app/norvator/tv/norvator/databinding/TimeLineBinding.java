/*
 * Exposes the time line's list, the "now" indicator and the end marker, and sizes the indicator by
 * one boolean. setLandTablet stores the boolean and applies it at once on the calling thread;
 * nothing is scheduled and nothing is ever reported pending.
 */
package app.norvator.tv.norvator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout time_line (data class "TimeLineBinding"), as the data-binding generator makes it:
 * landTablet widens the "now" indicator's touch area (tablets in landscape).
 */
public class TimeLineBinding extends ViewDataBinding {
  public final RecyclerView timeLineList;
  public final View nowIndicator;
  public final View timeLineEnd;
  private boolean mLandTablet;

  /**
   * No binding runs in the constructor, so until setLandTablet is called the indicator keeps the
   * scale its layout gives it.
   */
  public TimeLineBinding(View root) {
    super(null, root, 0);
    timeLineList = root.findViewById(R.id.timeLineList);
    nowIndicator = root.findViewById(R.id.nowIndicator);
    timeLineEnd = root.findViewById(R.id.timeLineEnd);
  }

  public static TimeLineBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.time_line, root, false);
    if (attachToRoot) root.addView(view);
    return new TimeLineBinding(view);
  }

  public void setLandTablet(boolean landTablet) {
    mLandTablet = landTablet;
    executeBindings();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object value) {
    return false;
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected void executeBindings() {
    // True scales the indicator by 1.5 on both axes, so a 10-pixel-wide indicator draws 15 wide;
    // false sets the scale back to 1.
    nowIndicator.setScaleX(mLandTablet ? 1.5f : 1f);
    nowIndicator.setScaleY(mLandTablet ? 1.5f : 1f);
  }
}
