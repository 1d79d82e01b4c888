/*
 * Holds the views of the programmes tab and pushes its variables onto them. Each setter stores its
 * value and rebinds everything at once. The two ObservableBoolean variables also register a
 * callback that rebinds whenever their value changes. executeBindings reads all state afresh, so
 * what it shows depends only on the latest values, not on the order of setter calls.
 */
package app.norvator.tv.norvator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import app.norvator.tv.norvator.base_for_views.EmptyableRecyclerView;
import nl.streamgroup.skylinkcz.R;

/**
 * Binding of layout abstract_programs_tab (data class "AbstractProgramsTabBinding"), as the data-binding
 * generator makes it: the header with the channel's title and favourite star (isFav), the programme list,
 * the loading indicator (loading), and the "play channel" button when the list is empty but playable.
 */
public class AbstractProgramsTabBinding extends ViewDataBinding {
  public final ProgramsTabHeaderBinding header;
  public final View container;
  public final EmptyableRecyclerView programsList;
  public final Button playButton;
  public final ProgressBar loadingIndicator;
  private String mTitle;
  private ObservableBoolean mIsFav;
  private ObservableBoolean mLoading;
  private Runnable mOnFavClickListener;
  private boolean mPlayable;
  private Runnable mOnPlayClick;
  /**
   * One shared callback is registered on both isFav and loading, so it must be removed from the
   * old observable before a new one is set; otherwise the old one would keep rebinding this tab.
   */
  private final Observable.OnPropertyChangedCallback rebind = new Observable.OnPropertyChangedCallback() {
    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
      executeBindings();
    }
  };

  public AbstractProgramsTabBinding(View root) {
    // The base class is given 0 local fields; the observables are followed through the rebind
    // callback instead of its field tracking.
    super(null, root, 0);
    header = new ProgramsTabHeaderBinding(root.findViewById(R.id.header));
    container = root.findViewById(R.id.container);
    programsList = root.findViewById(R.id.programsList);
    playButton = root.findViewById(R.id.playButton);
    loadingIndicator = root.findViewById(R.id.loadingIndicator);
  }

  public static AbstractProgramsTabBinding inflate(LayoutInflater inflater) {
    return new AbstractProgramsTabBinding(inflater.inflate(R.layout.abstract_programs_tab, null, false));
  }

  public void setTitle(String title) {
    mTitle = title;
    executeBindings();
  }

  public void setIsFav(ObservableBoolean isFav) {
    if (mIsFav != null) mIsFav.removeOnPropertyChangedCallback(rebind);
    mIsFav = isFav;
    isFav.addOnPropertyChangedCallback(rebind);
    executeBindings();
  }

  public void setLoading(ObservableBoolean loading) {
    if (mLoading != null) mLoading.removeOnPropertyChangedCallback(rebind);
    mLoading = loading;
    loading.addOnPropertyChangedCallback(rebind);
    executeBindings();
  }

  public void setOnFavClickListener(Runnable listener) {
    mOnFavClickListener = listener;
    executeBindings();
  }

  public void setPlayable(boolean playable) {
    mPlayable = playable;
    executeBindings();
  }

  public void setOnPlayClick(Runnable listener) {
    mOnPlayClick = listener;
    executeBindings();
  }

  /**
   * These base-class hooks do nothing: there are no tracked fields, no variable can be set by id,
   * and nothing is ever pending, since each setter binds straight away.
   */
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
    header.title.setText(mTitle);
    header.favIcon.setActivated(mIsFav != null && mIsFav.get());
    final Runnable fav = mOnFavClickListener;
    // A null listener clears the click handler rather than leaving the previous one in place.
    header.favIcon.setOnClickListener(fav == null ? null : v -> fav.run());
    loadingIndicator.setVisibility(mLoading != null && mLoading.get() ? View.VISIBLE : View.GONE);
    // the button is the list's empty state
    final boolean empty = programsList.getAdapter() == null || programsList.getAdapter().getItemCount() == 0;
    // The play button shows only when the tab is playable and the list has no adapter or no items.
    // This is checked only on a rebind, so changing the adapter alone does not update the button.
    playButton.setVisibility(mPlayable && empty ? View.VISIBLE : View.GONE);
    final Runnable play = mOnPlayClick;
    playButton.setOnClickListener(play == null ? null : v -> play.run());
  }
}
