/*
 * Wraps the programme list layout and exposes its EmptyableRecyclerView. It has no variables or
 * observables, so every binding hook does nothing and nothing is ever pending.
 */
package app.norvator.tv.norvator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView;
import nl.streamgroup.skylinkcz.R;

/** Binding of layout programs (data class "ProgramsBinding"), as the data-binding generator makes it: a programme grid. */
public class ProgramsBinding extends ViewDataBinding {
  public final EmptyableRecyclerView recyclerView;

  public ProgramsBinding(View root) {
    super(null, root, 0);
    recyclerView = root.findViewById(R.id.recycler_view);
  }

  public static ProgramsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Inflating without attaching lets the parent's layout params apply. The view is added to root
    // only when attachToRoot is true, and the binding is built straight from the view.
    View view = inflater.inflate(R.layout.programs, root, false);
    if (attachToRoot) root.addView(view);
    return new ProgramsBinding(view);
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
