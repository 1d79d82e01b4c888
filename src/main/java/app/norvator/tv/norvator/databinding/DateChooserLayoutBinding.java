/*
 * Only looks up the date spinner in the included layout. It has no variables, so every binding
 * hook is empty and callers use dateSpinner directly.
 */
package app.norvator.tv.norvator.databinding;

import android.view.View;
import android.widget.Spinner;

import androidx.databinding.ViewDataBinding;

import nl.streamgroup.skylinkcz.R;

/** Binding of layout date_chooser_layout (included as dateChooserLayout), as the data-binding generator makes it. */
public class DateChooserLayoutBinding extends ViewDataBinding {
  public final Spinner dateSpinner;

  public DateChooserLayoutBinding(View root) {
    super(null, root, 0);
    dateSpinner = root.findViewById(R.id.dateSpinner);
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

  /**
   * There is nothing to bind, as the layout has no variables.
   */
  @Override
  protected void executeBindings() {
  }
}
