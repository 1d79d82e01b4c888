package app.norvator.tv.norvator.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout progress_bar_indeterminate (data class "ProgressBarBinding"), as the data-binding
 * generator makes it: the spinner shows while isIndeterminate is true.
 */
public class ProgressBarBinding extends ViewDataBinding {
  public final ProgressBar progressBar;
  private boolean mIsIndeterminate;
  private boolean mDirty = true;

  public ProgressBarBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    progressBar = root.findViewById(R.id.progressBar);
    setRootTag(root);
    invalidateAll();
  }

  public void setIsIndeterminate(boolean isIndeterminate) {
    mIsIndeterminate = isIndeterminate;
    invalidateAll();
  }

  /** The variable "loading": the same spinner, as the screens that bind it by that name set it. */
  public void setLoading(boolean loading) {
    setIsIndeterminate(loading);
  }

  public boolean getIsIndeterminate() {
    return mIsIndeterminate;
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
    synchronized (this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirty;
    }
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirty = false;
    }
    progressBar.setIndeterminate(mIsIndeterminate);
    progressBar.setVisibility(mIsIndeterminate ? View.VISIBLE : View.GONE);
  }
}
