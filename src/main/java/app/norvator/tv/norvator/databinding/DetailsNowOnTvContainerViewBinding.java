/*
 * Holds the views of the now-on-TV block and fills them from a view model and a running-till text.
 * Setting the view model registers a change callback on it, so the model itself triggers later
 * rebinds. The running-till setter rebinds immediately, while the click listener goes straight
 * onto the block view without a rebind.
 */
package app.norvator.tv.norvator.databinding;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.norvator.tv.norvator.details2.now_on_tv.NowOnTvViewModel;
import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout details_now_on_tv_container_view (data class "DetailsNowOnTvContainerViewBinding"), as the
 * data-binding generator makes it: viewModel fills the title, times and recorded mark; onClickListener is the
 * block's click; runningTillText the "running till" line.
 */
public class DetailsNowOnTvContainerViewBinding extends ViewDataBinding {
  public final View programNowOnTv;
  public final TextView title;
  public final TextView time;
  public final TextView description;
  public final TextView runningTill;
  public final TextView recorded;
  private NowOnTvViewModel mViewModel;
  private View.OnClickListener mOnClickListener;
  private String mRunningTillText;

  public DetailsNowOnTvContainerViewBinding(View root) {
    super(null, root, 0);
    programNowOnTv = root.findViewById(R.id.program_now_on_tv);
    title = root.findViewById(R.id.now_on_tv_title);
    time = root.findViewById(R.id.now_on_tv_time);
    description = root.findViewById(R.id.description);
    runningTill = root.findViewById(R.id.running_till);
    recorded = root.findViewById(R.id.now_on_tv_recorded);
  }

  public static DetailsNowOnTvContainerViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    View view = inflater.inflate(R.layout.details_now_on_tv_container_view, root, false);
    // The view is inflated without attaching and then added by hand, so the binding's root is
    // always the inflated layout, never the parent.
    if (attachToRoot) root.addView(view);
    return new DetailsNowOnTvContainerViewBinding(view);
  }

  public NowOnTvViewModel getViewModel() {
    return mViewModel;
  }

  public void setViewModel(NowOnTvViewModel viewModel) {
    mViewModel = viewModel;
    // The change callback must return Kotlin's Unit, hence Unit.INSTANCE.
    viewModel.setOnChange(() -> { executeBindings(); return kotlin.Unit.INSTANCE; });
    executeBindings();
  }

  public void setOnClickListener(View.OnClickListener listener) {
    mOnClickListener = listener;
    programNowOnTv.setOnClickListener(listener);
  }

  public String getRunningTillText() {
    return mRunningTillText;
  }

  public void setRunningTillText(String text) {
    mRunningTillText = text;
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
    // Without a view model, the title, times, description and recorded mark keep what they showed
    // before; only the running-till line is rewritten.
    if (mViewModel != null) {
      title.setText(mViewModel.getTitle());
      // The description field shows the channel's title, not a programme description.
      description.setText(mViewModel.getChannel().getTitle());
      // Start and end use the device's 12- or 24-hour time format, e.g. "20:15 - 21:00".
      java.text.DateFormat format = DateFormat.getTimeFormat(getRoot().getContext());
      time.setText(format.format(mViewModel.getProgram().getStartTime()) + " - " + format.format(mViewModel.getProgram().getEndTime()));
      recorded.setVisibility(mViewModel.isRecorded() ? View.VISIBLE : View.GONE);
    }
    // A null text clears the line rather than leaving the previous one.
    runningTill.setText(mRunningTillText == null ? "" : mRunningTillText);
  }
}
