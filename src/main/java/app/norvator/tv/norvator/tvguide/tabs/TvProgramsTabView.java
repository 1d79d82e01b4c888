/*
 * Shows one channel's programme list as a tab and keeps it in step with reminder and recording
 * changes. initPresenter builds the presenter with its recording, replay and detach dependencies.
 * initAdapter then takes the adapter from that presenter, so it needs the presenter to exist
 * first. Local broadcasts for reminders reload reminders and then refresh the whole list, while
 * recording broadcasts reload recordings only. Per-recording change callbacks are forwarded to the
 * adapter.
 */
package app.norvator.tv.norvator.tvguide.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.norvator.tv.norvator.abstract_channel_tabs.AbstractProgramsTabView;
import app.norvator.tv.norvator.abstract_channel_tabs.ChannelTabsContract;
import app.norvator.tv.norvator.common.CallbackReceiver;
import app.norvator.tv.norvator.ds.base.HostActivity;
import app.norvator.tv.norvator.ds.models.reminder.UReminder;
import app.norvator.tv.norvator.model.recording.Recording;
import app.norvator.tv.norvator.model.recording.SeriesRecording;
import app.norvator.tv.norvator.model.recording.lpvr.LpvrRecording;
import app.norvator.tv.norvator.playback.PlaybackIntents;
import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider;
import app.norvator.tv.norvator.pvr.NpvrManager;
import app.norvator.tv.norvator.pvr.PvrReceiverFilters;
import app.norvator.tv.norvator.replay.ReplayRepository;

import io.reactivex.Single;

import nl.streamgroup.skylinkcz.R;

public class TvProgramsTabView extends AbstractProgramsTabView {

    private ChannelTabsContract.Presenter presenter;
    private ProgramsAdapter programsAdapter;

    /**
     * The presenter is read when a broadcast arrives, not when the receiver is built, so receivers
     * must only be registered after initPresenter.
     */
    private final BroadcastReceiver remindersBroadcastReceiver = new CallbackReceiver(() ->
            presenter.reloadReminders()
                    .subscribe(this::notifyProgramsListChanged));

    private final BroadcastReceiver recordingsBroadcastReceiver = new CallbackReceiver(() ->
            presenter.reloadRecordings().subscribe());


    public TvProgramsTabView(Context context, Bundle data) {
        super(context, data);
    }

    @Override
    public void initPresenter() {
        // The context is cast to HostActivity three times, so this tab only works inside such an
        // activity. The Single stores its emitter in the inherited onDetachSub field only once
        // something subscribes to it.
        presenter = new ProgramsPresenter(
                dp,
                this,
                mChannel,
                Single.create(onDetachSub -> this.onDetachSub = onDetachSub),
                NpvrManager.create(dp, (HostActivity) getContext()),
                LpvrRecordingsProvider.create(dp, (HostActivity) getContext()),
                new ReplayRepository((HostActivity) getContext(), dp)
        );
    }

    @Override
    public void initAdapter() {
        programsAdapter = presenter.getAdapter();
        binding.programsList.setAdapter(programsAdapter);
        binding.programsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        binding.programsList.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public ChannelTabsContract.Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void registerReceivers() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(remindersBroadcastReceiver, UReminder.getREMINDER_INTENT_FILTER());
        localBroadcastManager.registerReceiver(recordingsBroadcastReceiver, PvrReceiverFilters.createIntentFilter());
    }

    @Override
    public void unregisterReceivers() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.unregisterReceiver(remindersBroadcastReceiver);
        localBroadcastManager.unregisterReceiver(recordingsBroadcastReceiver);
    }

    @Override
    public int getFirstVisiblePosition() {
        // The cast relies on the LinearLayoutManager installed in initAdapter.
        return ((LinearLayoutManager) binding.programsList.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void notifyProgramsListChanged() {
        // Reminder broadcasts can arrive before initAdapter has run, hence the guard.
        if (programsAdapter == null) return;
        programsAdapter.notifyDataSetChanged();
    }

    @Override
    public void setEmptyText() {
        // A channel the user may play and that has a stream gets a play action that starts
        // playback instead of an empty-list message.
        if (mChannel.getCanUserPlayIt() && mChannel.getHasStream()) {
            binding.setPlayable(true);
            binding.setOnPlayClick(() ->
                    getContext().startActivity(PlaybackIntents.createIntent(getContext(), mChannel)));
        } else {
            binding.programsList.setEmptyText(getContext().getString(R.string.empty_view_all_list,
                    getContext().getString(R.string.programs)));
        }
    }

    @Override
    public void notifyNPVRChanged(Recording recording) {
        // Unlike notifyProgramsListChanged, the recording callbacks here and below do not check
        // for a null adapter, so they assume initAdapter has run.
        programsAdapter.notifyRecordingChanged(recording);
    }

    @Override
    public void notifyLPVRChanged(LpvrRecording recording) {
        // LPVR updates also pass the channel title to the adapter.
        programsAdapter.notifyLpvrRecordingChanged(recording, mChannel.getTitle());
    }

    @Override
    public void notifySeriesNPVRChanged(SeriesRecording recording) {
        programsAdapter.notifySeriesRecordingChanged(recording);
    }
}
