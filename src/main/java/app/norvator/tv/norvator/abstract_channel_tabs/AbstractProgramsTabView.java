/*
 * Base view for a channel's programs tab. The constructor reads the channel, favourite flag and
 * date from a Bundle, inflates and binds the header, and wires a favourite toggle with a snackbar
 * undo. It then lets the subclass create its presenter and adapter before asking the presenter to
 * load the date. Subclasses supply the presenter, adapter, scroll position and receivers;
 * receivers are registered on attach and unregistered on detach.
 */
package app.norvator.tv.norvator.abstract_channel_tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ObservableBoolean;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.common.DialogHelper;
import app.norvator.tv.norvator.databinding.AbstractProgramsTabBinding;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.views.BaseTvView;

import io.reactivex.SingleEmitter;

import java.util.List;

import nl.streamgroup.skylinkcz.R;
import tv.norvator.norvator_components.DrawableHelper;

public abstract class AbstractProgramsTabView extends BaseTvView implements ChannelTabsContract.View {

  /**
   * Bound to the header's favourite icon; set from the Bundle and from the favourites list after
   * each toggle.
   */
  private ObservableBoolean mIsFav = new ObservableBoolean(false);
  private ObservableBoolean isLoading = new ObservableBoolean(false);

  protected Channel mChannel;
  protected AbstractProgramsTabBinding binding;
  /**
   * Read through the static getter, so the application's onCreate must have run.
   */
  protected DataProvider dp = ExApplication.getDataProvider();

  /**
   * Must be assigned before the view detaches, because onDetachedFromWindow calls onSuccess on it
   * without a null check.
   */
  public SingleEmitter<? super Boolean> onDetachSub;

  /**
   * Value of "current_date_filter"; Bundle.getLong gives 0 when the key is absent.
   */
  private long currentDate;

  public AbstractProgramsTabView(final Context context, final Bundle args) {
    super(context, args);

    initValuesFromBundle(args);

    binding = AbstractProgramsTabBinding.inflate(LayoutInflater.from(getContext()));
    // Requires a "channel" entry in args; without it mChannel stays null and getTitle throws.
    binding.setTitle(mChannel.getTitle());
    binding.setIsFav(mIsFav);
    binding.setLoading(isLoading);

    binding.setOnFavClickListener(() -> onFavIconClicked());
    binding.header.favIcon.setImageDrawable(DrawableHelper
                                     .getStateDrawable(getResources(), R.drawable.favourite_checked_programs_tab,
                                                       R.drawable.favourite_light));
    binding.header.optionalView.setVisibility(View.GONE);
    binding.executePendingBindings();
    addView(binding.getRoot());

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                     LinearLayout.LayoutParams.MATCH_PARENT);
    binding.container.setLayoutParams(params);

    initPresenter();
    initAdapter();

    // Runs after both subclass hooks, so getPresenter must already return the presenter that
    // initPresenter created.
    getPresenter().loadForDate(currentDate);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    registerReceivers();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    onDetachSub.onSuccess(true);
    unregisterReceivers();
  }

  public abstract ChannelTabsContract.Presenter getPresenter();

  public void onFavIconClicked() {
    // Requests the opposite of the current state. The result is the list of favourite titles,
    // which sets mIsFav before the snackbar reads it. For example, not a favourite leads to
    // setFavourite(true); the list contains the title, so mIsFav becomes true and the "added"
    // message shows.
    getPresenter().setFavourite(mChannel, !mIsFav.get())
                  .subscribe(favs -> {
                    updateFav(favs);
                    showSnackbar(mChannel, mIsFav.get());
                  });
  }

  private void initValuesFromBundle(Bundle args) {
    // isFav is read only together with a channel, so without "channel" the current favourite state
    // is kept.
    if (args.containsKey("channel")) {
      mChannel = (Channel) args.getSerializable("channel");

      if (args.containsKey("isFav")) {
        mIsFav.set(args.getBoolean("isFav"));
      }
    }
    
    // Always overwritten, so an update Bundle without the key resets the date to 0.
    currentDate = args.getLong("current_date_filter");
  }

  @Override
  public void onBundleUpdate(Bundle args) {
    super.onBundleUpdate(args);
    initValuesFromBundle(args);

    binding.setTitle(mChannel.getTitle());
    // The channel is refreshed only when "refresh" is present, but the date is passed to the
    // presenter on every update.
    if (args.containsKey("refresh")) {
      getPresenter().refreshChannel(mChannel);
    }

    getPresenter().setDate(currentDate);

    binding.executePendingBindings();
  }

  @Override
  public void onSaveState(Bundle state) {
    state.putInt("scroll", getFirstVisiblePosition());
  }

  @Override
  public void onRestoreState(Bundle savedState) {
    getPresenter().restoreScrollPosition(savedState.getInt("scroll"));
  }

  void updateFav(List<String> favs) {
    // Matched by title, so channels with the same title share favourite state.
    mIsFav.set(favs.contains(mChannel.getTitle()));
  }

  private void showSnackbar(final Channel item, final boolean isAdded) {
    // Undo calls setFavourite with the opposite of isAdded, captured when the snackbar was shown,
    // not the current state.
    DialogHelper.show(binding.container, isAdded ? R.string.added_to_fav : R.string.removed_from_fav,
                      R.string.snackbar_action_undo, view -> getPresenter()
                          .setFavourite(item, !isAdded)
                          .subscribe(this::updateFav));
  }

  @Override
  public void isLoading(final boolean isLoading) {
    this.isLoading.set(isLoading);
  }

  @Override
  public void setScrollPosition(final int position) {
    binding.programsList.scrollToPosition(position);
  }

  @Override
  public void setEmptyText() {
    binding.programsList.setEmptyText(
        getContext().getString(R.string.empty_view_all_list, getContext().getString(R.string.programs)));
  }

  public abstract void initAdapter();
  public abstract void initPresenter();
  /**
   * @return visible position of program for scroll after re-init the layout
   */
  public abstract int getFirstVisiblePosition();
  public abstract void registerReceivers();
  public abstract void unregisterReceivers();
}
