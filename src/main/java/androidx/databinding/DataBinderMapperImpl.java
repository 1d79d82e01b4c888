/*
 * Maps layout resource ids to the binding classes the data-binding library inflates them into. The
 * single-view getDataBinder checks five known layouts in turn and builds the matching binding; the
 * array overload reuses it. getLayoutId turns a layout tag back into its id, and
 * convertBrIdToString names no variable ids.
 */
package androidx.databinding;

import android.view.View;

import app.norvator.tv.norvator.databinding.DetailsTitleContainerViewBinding;
import app.norvator.tv.norvator.databinding.LoginActivityBinding;
import nl.streamgroup.skylinkcz.R;

/** The app's layout -> binding map, as the data-binding generator makes it (written by hand: no generator here). */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.login_activity_layout) {
      return new LoginActivityBinding(component, view);
    }
    if (layoutId == R.layout.details_title_container_view) {
      return new DetailsTitleContainerViewBinding(component, view);
    }
    if (layoutId == R.layout.progress_bar_indeterminate) {
      return new app.norvator.tv.norvator.databinding.ProgressBarBinding(component, view);
    }
    if (layoutId == R.layout.progress_recycler_layout) {
      return new app.norvator.tv.norvator.databinding.ProgressRecyclerLayoutBinding(component, view);
    }
    if (layoutId == R.layout.recordings_footer) {
      return new app.norvator.tv.norvator.databinding.RecordingsFooterBinding(component, view);
    }
    // Null tells the caller that this layout has no binding here.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A layout with one root goes through the single-view overload; any other count, including
    // zero, gets no binding, so views[0] is only read when it exists.
    return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
  }

  @Override
  public int getLayoutId(String tag) {
    if ("layout/details_title_container_view_0".equals(tag)) return R.layout.details_title_container_view;
    // Only these two tags are recognised; any other tag, null included, gives 0, which is never a
    // valid resource id. The literal comes first, so a null tag does not throw.
    return "layout/login_activity_layout_0".equals(tag) ? R.layout.login_activity_layout : 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Every variable id gets null here.
    return null;
  }
}
