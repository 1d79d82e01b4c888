/*
 * Shows a channel's name and its programme list, with a date chooser above the list. Each setter
 * stores its value and applies all bindings at once on the calling thread, bypassing the base
 * class's rebind scheduling. executeBindings writes the name and puts a fresh selection listener
 * on the chooser's spinner, which forwards the chosen position to the date listener.
 */
package app.norvator.tv.norvator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView;
import app.norvator.tv.norvator.ds.models.listeners.ResultListener;
import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout programs_with_dates (data class "ProgramsWithDatesBinding"), as the data-binding
 * generator makes it: the channel's name, a date chooser whose choice goes to dateListener, the grid.
 */
public class ProgramsWithDatesBinding extends ViewDataBinding {
  public final TextView channelName;
  public final DateChooserLayoutBinding dateChooserLayout;
  public final EmptyableRecyclerView recyclerView;
  private String mChannelName;
  private ResultListener<Integer> mDateListener;

  public ProgramsWithDatesBinding(View root) {
    super(null, root, 0);
    channelName = root.findViewById(R.id.channelName);
    // The included chooser layout gets its own binding, built over the included root found by id,
    // and dateSpinner is reached through it.
    dateChooserLayout = new DateChooserLayoutBinding(root.findViewById(R.id.dateChooserLayout));
    recyclerView = root.findViewById(R.id.recycler_view);
  }

  public static ProgramsWithDatesBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.programs_with_dates, root, false);
    if (attachToRoot) root.addView(view);
    return new ProgramsWithDatesBinding(view);
  }

  public void setChannelName(String name) {
    mChannelName = name;
    executeBindings();
  }

  public void setDateListener(ResultListener<Integer> listener) {
    mDateListener = listener;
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
    // A null name leaves the TextView empty.
    channelName.setText(mChannelName);
    final ResultListener<Integer> listener = mDateListener;
    // With no listener, the spinner's listener is removed. Every call installs a new listener
    // whose first flag starts true, so each new listener drops its first callback. Only the
    // callbacks after that pass their position to give.
    dateChooserLayout.dateSpinner.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
      private boolean first = true;

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (first) {
          first = false;
          return;
        }
        listener.give(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }
}
