package app.norvator.tv.norvator.tvguide;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import app.norvator.tv.norvator.ds.models.listeners.ResultListener;

/** The filter panel of a list screen and the source of its options. */
public interface FilterContract {

    /** Where a panel's options come from and where the user's choice goes. */
    interface FilterSource {
        /** The options to offer, each marked as chosen or not. */
        void loadFilters(ResultListener<List<Filter>> callback);

        /** The user chose these options: they are kept and the screen's list is filtered by them. */
        void applyFilters(List<Filter> chosen);

        /** The choice kept in the saved state (none if there was none) filters the screen's list again. */
        void restoreFilters();

        /** Keeps the choice under "filters". */
        void saveState(Bundle state);
    }

    interface FilterPresenter {
        /** Loads the options from the source again and filters the screen's list again by the kept choice. */
        void reload();
    }

    interface FilterView {
        /** The button that opens the panel and applies the choice. */
        View getApplyFab();

        void saveState(Bundle state);

        FilterPresenter getPresenter();
    }
}
