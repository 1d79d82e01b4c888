/*
 * Base TV screen that lists programs. The constructor reads an optional channel name and genre
 * from the bundle, then lets the subclass read more arguments. It inflates the plain layout or the
 * dated layout, wires the recycler and its poster sizing, and finally creates and starts the
 * subclass's presenter. Both abstract hooks run inside this constructor, before any subclass field
 * initializers.
 */
package app.norvator.tv.norvator.abstract_programs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Spinner;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.common.ui.RecyclerLayoutHelper;
import app.norvator.tv.norvator.common.ui.tv.DateChooserAdapter;
import app.norvator.tv.norvator.databinding.ProgramsBinding;
import app.norvator.tv.norvator.databinding.ProgramsWithDatesBinding;
import app.norvator.tv.norvator.ds.models.listeners.ResultListener;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.views.BaseTvView;

import nl.streamgroup.skylinkcz.R;

public abstract class AbstractProgramsView extends BaseTvView {

  public static final String CHANNEL_NAME = "channel_name";
  public static final String EXTRA_TYPE = "extra-type";

  protected final RecyclerLayoutHelper recyclerViewManager;

  protected DataProvider dp = ExApplication.getDataProvider();

  protected String mChannelName;
  protected String mGenre;
  protected AbstractProgramsViewPresenter presenter;

  protected ProgramsBinding programsBinding;
  protected ProgramsWithDatesBinding programsWithDatesBinding;

  public AbstractProgramsView(Context context, Bundle args) {
    super(context, args);

    if (args.containsKey(CHANNEL_NAME)) {
      mChannelName = args.getString(CHANNEL_NAME);
    }
    if (args.containsKey(EXTRA_TYPE)) {
      mGenre = args.getString(EXTRA_TYPE);
    }

    // Runs after the two shared keys are read, so the subclass can see or overwrite mChannelName
    // and mGenre, which decide the layout below.
    initDataFromBundle(args);

    // No channel name gives the plain list; a channel name gives the layout with a date chooser,
    // so exactly one of the two bindings is non-null.
    if (mChannelName == null) {
      programsBinding = ProgramsBinding.inflate(LayoutInflater.from(getContext()), this, true);
    } else {
      programsWithDatesBinding = ProgramsWithDatesBinding.inflate(LayoutInflater.from(getContext()), this, true);
      programsWithDatesBinding.setChannelName(mChannelName);
    }

    assignViews(programsBinding != null ? programsBinding.getRoot() : programsWithDatesBinding.getRoot(), R.id.recycler_view);
    setTextOnEmptyList(
        getContext().getString(R.string.empty_view_all_list, getContext().getString(R.string.programs)));

    recyclerViewManager = new RecyclerLayoutHelper<>(getRecycler())
                              .setPosterSize(R.dimen.tvPosterAspectRatio, R.dimen.tvPosterHeight)
                              .setSpacing(R.dimen.spaceQuarter);

    // The presenter is created last so that the recycler, empty text and layout helper already
    // exist when it starts.
    presenter = initPresenter();
    presenter.start();
  }

  protected abstract void initDataFromBundle(Bundle args);

  protected abstract AbstractProgramsViewPresenter initPresenter();

  /**
   * Needs the dated layout, meaning a channel name was supplied; otherwise
   * programsWithDatesBinding is null.
   */
  public void setDateChooserModel(DateChooserAdapter adapter,
                                  ResultListener<Integer> dateSelectionListener) {
    programsWithDatesBinding.dateChooserLayout.dateSpinner.setAdapter(adapter);
    programsWithDatesBinding.setDateListener(dateSelectionListener);
  }

  public Spinner getDateChooser() {
    return programsWithDatesBinding.dateChooserLayout.dateSpinner;
  }
}
