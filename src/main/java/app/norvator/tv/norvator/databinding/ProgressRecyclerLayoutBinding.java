/*
 * Exposes the recycler and the progress bar of a layout that has no variables. The root is tagged
 * so the binding can be fetched from it later. With no fields to observe, all hooks are empty and
 * hasPendingBindings is always false.
 */
package app.norvator.tv.norvator.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView;
import nl.streamgroup.skylinkcz.R;

/** Binding of layout progress_recycler_layout (no variables), as the data-binding generator makes it. */
public class ProgressRecyclerLayoutBinding extends ViewDataBinding {
  public final EmptyableRecyclerView recyclerView;
  public final ProgressBar progressBar;

  public ProgressRecyclerLayoutBinding(DataBindingComponent bindingComponent, View root) {
    // Zero observable fields, so the base class has no field changes to report to onFieldChange.
    super(bindingComponent, root, 0);
    recyclerView = root.findViewById(R.id.recycler_view);
    progressBar = root.findViewById(R.id.progressBar);
    setRootTag(root);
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
