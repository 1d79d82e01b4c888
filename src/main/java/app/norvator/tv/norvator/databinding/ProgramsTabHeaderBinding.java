/*
 * Holds the three views of the tab header, looked up by id under a root the caller has already
 * inflated. There is nothing to bind, so the hooks are empty and the binding never reports pending
 * work.
 */
package app.norvator.tv.norvator.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import nl.streamgroup.skylinkcz.R;

/** Binding of layout programs_tab_header (included as header), as the data-binding generator makes it. */
public class ProgramsTabHeaderBinding extends ViewDataBinding {
  public final TextView title;
  public final ImageView favIcon;
  public final View optionalView;

  public ProgramsTabHeaderBinding(View root) {
    // No component and zero observable fields, so the base class has nothing to watch.
    super(null, root, 0);
    title = root.findViewById(R.id.title);
    favIcon = root.findViewById(R.id.favIcon);
    optionalView = root.findViewById(R.id.optionalView);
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
  }
}
