/*
 * Holds the views of the details title block and binds the logo, the link and the price row.
 * Unlike eager bindings, the setters here only mark the binding dirty and call requestRebind, so
 * the views update when the base class runs executeBindings later. hasPendingBindings reports that
 * dirty flag, and the prices flag can be set only through setVariable with its variable id.
 */
package app.norvator.tv.norvator.databinding;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout details_title_container_view, as the data-binding generator makes it: urlLogo shows the
 * owner logo (kept as its content description), moreInformationClickListener the "more information" link,
 * variable 52 (showPrices) the price row.
 */
public class DetailsTitleContainerViewBinding extends ViewDataBinding {
  public static final int BR_SHOW_PRICES = 52;
  public final ImageView ownerLogo;
  public final TextView promoLabel, preTitle, title, subtitle, normalPrice, promoPrice, description, genreLabel,
      genreText, moreInformationTextView;
  public final View prices;
  private String mUrlLogo;
  private View.OnClickListener mMoreInformationClickListener;
  private boolean mShowPrices;
  /**
   * Starts dirty, so the first pass binds every view even if no setter was called.
   */
  private boolean mDirty = true;

  public DetailsTitleContainerViewBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    ownerLogo = root.findViewById(R.id.ownerLogo);
    promoLabel = root.findViewById(R.id.promoLabel);
    preTitle = root.findViewById(R.id.preTitle);
    title = root.findViewById(R.id.title);
    subtitle = root.findViewById(R.id.subtitle);
    prices = root.findViewById(R.id.prices);
    normalPrice = root.findViewById(R.id.normalPrice);
    promoPrice = root.findViewById(R.id.promoPrice);
    description = root.findViewById(R.id.description);
    genreLabel = root.findViewById(R.id.genreLabel);
    genreText = root.findViewById(R.id.genreText);
    moreInformationTextView = root.findViewById(R.id.moreInformationTextView);
    // Tagging the root lets DataBindingUtil find this binding again from the view.
    setRootTag(root);
    invalidateAll();
  }

  public static DetailsTitleContainerViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return DataBindingUtil.inflate(inflater, R.layout.details_title_container_view, root, attachToRoot);
  }

  public void setUrlLogo(String urlLogo) {
    mUrlLogo = urlLogo;
    invalidateAll();
  }

  public void setMoreInformationClickListener(View.OnClickListener listener) {
    mMoreInformationClickListener = listener;
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object value) {
    if (variableId != BR_SHOW_PRICES) return false;
    // Anything but Boolean.TRUE, including null or a value of another type, hides the prices; any
    // other variable id is refused with false.
    mShowPrices = Boolean.TRUE.equals(value);
    invalidateAll();
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
      // Clearing the flag before touching the views means a change made during binding marks the
      // binding dirty again and gets another pass.
      mDirty = false;
    }
    // The logo URL is only stored as the content description and decides visibility: an empty or
    // null URL hides the logo, and no image is loaded here.
    ownerLogo.setContentDescription(mUrlLogo);
    ownerLogo.setVisibility(TextUtils.isEmpty(mUrlLogo) ? View.GONE : View.VISIBLE);
    moreInformationTextView.setOnClickListener(mMoreInformationClickListener);
    prices.setVisibility(mShowPrices ? View.VISIBLE : View.GONE);
  }
}
