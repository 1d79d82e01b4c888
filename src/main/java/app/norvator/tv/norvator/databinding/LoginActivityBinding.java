/*
 * Keeps the login screen's progress bar and device-removal panel in step with two
 * ObservableBoolean flags. Each setter registers its flag with the base binding, so a later flip
 * reaches onFieldChange, which marks the binding dirty and asks for a rebind. executeBindings then
 * reads both flags and sets both views' visibility together. mDirty, guarded by the binding's own
 * lock, is what hasPendingBindings reports.
 */
package app.norvator.tv.norvator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout login_activity_layout (data class "LoginActivityBinding"), as the data-binding
 * generator makes it: isLoading shows the progress bar, shouldShowRemoveDevices the device list.
 */
public class LoginActivityBinding extends ViewDataBinding {
  public final View progressBar;
  public final View removeDevices;
  public final RecyclerView recyclerView;
  private ObservableBoolean mIsLoading;
  private ObservableBoolean mShouldShowRemoveDevices;
  private boolean mDirty = true;

  public LoginActivityBinding(DataBindingComponent bindingComponent, View root) {
    // The 2 is the number of observable slots: setIsLoading uses slot 0 and
    // setShouldShowRemoveDevices slot 1, so each flag keeps its own registration.
    super(bindingComponent, root, 2);
    progressBar = root.findViewById(R.id.progressBar);
    removeDevices = root.findViewById(R.id.removeDevices);
    recyclerView = root.findViewById(R.id.recyclerView);
    setRootTag(root);
    invalidateAll();
  }

  public static LoginActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.login_activity_layout, root, attachToRoot);
  }

  public void setIsLoading(ObservableBoolean isLoading) {
    updateRegistration(0, isLoading);
    mIsLoading = isLoading;
    invalidateAll();
  }

  public ObservableBoolean getIsLoading() {
    return mIsLoading;
  }

  public void setShouldShowRemoveDevices(ObservableBoolean shouldShowRemoveDevices) {
    updateRegistration(1, shouldShowRemoveDevices);
    mShouldShowRemoveDevices = shouldShowRemoveDevices;
    invalidateAll();
  }

  public ObservableBoolean getShouldShowRemoveDevices() {
    return mShouldShowRemoveDevices;
  }

  /**
   * A change of either flag counts, whatever its field id; returning true lets the base class
   * schedule the rebind.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    synchronized (this) {
      mDirty = true;
    }
    return true;
  }

  /**
   * Variables are set only through the typed setters; the generic path accepts nothing.
   */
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
      // Cleared before the flags are read, so a flag flipped while binding marks the binding dirty
      // again and gets another pass.
      mDirty = false;
    }
    // A flag not yet set counts as false: with only isLoading set and true, the progress bar shows
    // and the device panel is GONE.
    boolean loading = mIsLoading != null && mIsLoading.get();
    boolean removing = mShouldShowRemoveDevices != null && mShouldShowRemoveDevices.get();
    progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    removeDevices.setVisibility(removing ? View.VISIBLE : View.GONE);
  }
}
