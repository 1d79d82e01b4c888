package app.norvator.tv.norvator.abstract_channel_tabs;

import android.os.Bundle;

import java.util.List;

import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.model.channel.Channel;
import app.norvator.tv.norvator.model.recording.Recording;
import app.norvator.tv.norvator.model.recording.SeriesRecording;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording;
import app.norvator.tv.norvator.tvguide.tabs.ProgramsAdapter;
import io.reactivex.Completable;
import io.reactivex.Single;

/** A channel's programme page (a tab of a channel tabs screen), its presenter, and the tabs screen. */
public interface ChannelTabsContract {

    interface View {
        void isLoading(boolean loading);

        void setScrollPosition(int position);

        /** The day has no programmes. */
        void setEmptyText();

        void onBundleUpdate(Bundle args);

        void onSaveState(Bundle state);

        void onRestoreState(Bundle savedState);

        void notifyProgramsListChanged();

        void notifyNPVRChanged(Recording recording);

        void notifyLPVRChanged(LpvrRecording recording);

        void notifySeriesNPVRChanged(SeriesRecording recording);

        int getFirstVisiblePosition();
    }

    interface Presenter {
        /** Loads the channel's programmes of the day starting at {@code date} (ms). */
        void loadForDate(long date);

        /** Another day: loaded when it differs from the one shown. */
        void setDate(long date);

        void refreshChannel(Channel channel);

        /** Scrolls there once the programmes are shown. */
        void restoreScrollPosition(int position);

        /** Makes the channel a favourite or not; the names of the favourite channels after it. */
        Single<List<String>> setFavourite(Channel channel, boolean favourite);

        Completable reloadReminders();

        Completable reloadRecordings();

        ProgramsAdapter getAdapter();
    }

    /** The tabs screen: a tab per channel, the days to choose from. */
    interface TabsView {
        ChannelTabs.ChannelTab createChannelTab(DataProvider dp);

        /** The pages' arguments, a Bundle per channel ("channel", "isFav", "current_date_filter"). */
        void showChannels(List<Bundle> tabs);

        void showDates(List<String> names, int selected);

        /** The chosen day changed: each page gets the new arguments. */
        void updatePages(Bundle args);

        void showError();
    }
}
