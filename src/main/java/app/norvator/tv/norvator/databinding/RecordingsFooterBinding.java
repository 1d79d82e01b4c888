/*
 * Fills the recordings footer from a FooterState. setFooter stores the state and schedules a
 * rebind; executeBindings writes the available and used texts and wires the footer's storage
 * action to a click on the root. FooterState is not observed, so a change inside it shows only
 * after setFooter or invalidateAll is called again.
 */
package app.norvator.tv.norvator.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.norvator.tv.norvator.pvr.overview.FooterState;
import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout recordings_footer (variable "footer": FooterState), as the data-binding generator
 * makes it: the available and used texts, and a click on the footer runs the footer's storage action.
 */
public class RecordingsFooterBinding extends ViewDataBinding {
  public final TextView footerAvailable;
  public final TextView footerUsed;
  private FooterState mFooter;
  private boolean mDirty = true;

  public RecordingsFooterBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    footerAvailable = root.findViewById(R.id.footer_available);
    footerUsed = root.findViewById(R.id.footer_used);
    setRootTag(root);
    invalidateAll();
  }

  public void setFooter(FooterState footer) {
    mFooter = footer;
    invalidateAll();
  }

  public FooterState getFooter() {
    return mFooter;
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
    // Cleared first, so a setFooter arriving during binding schedules another pass.
    synchronized (this) {
      mDirty = false;
    }
    FooterState footer = mFooter;
    // A null footer hides the whole root and stops there, leaving the previous texts and click
    // listener on the hidden view.
    getRoot().setVisibility(footer == null ? View.GONE : View.VISIBLE);
    if (footer == null) return;
    footerAvailable.setText(footer.getAvailableText());
    footerUsed.setText(footer.getUsedText());
    Runnable click = footer.getOnStorageClick();
    // A null action clears the listener, so a tap then does nothing.
    getRoot().setOnClickListener(click == null ? null : v -> click.run());
  }
}
