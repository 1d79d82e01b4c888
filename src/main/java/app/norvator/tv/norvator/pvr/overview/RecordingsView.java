/*
 * Provides one recordings tab page: a progress-capable recycler whose content is driven by a
 * presenter created from the tab's Bundle. The presenter receives a Maybe that succeeds when the
 * view leaves the window. Stop-marker broadcasts are registered between attach and detach and
 * cause a reload. Bundle updates from the tab host are forwarded to the presenter, and the hosting
 * context is expected to be a HostActivity.
 */
package app.norvator.tv.norvator.pvr.overview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.databinding.ProgressRecyclerLayoutBinding;
import app.norvator.tv.norvator.common.CallbackReceiver;
import app.norvator.tv.norvator.common.DialogHelper;
import app.norvator.tv.norvator.common.ui.RecyclerLayoutHelper;
import app.norvator.tv.norvator.ds.base.HostActivity;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.tabs.BaseTvView;
import app.norvator.tv.norvator.pvr.NpvrManager;
import app.norvator.tv.norvator.pvr.PvrReceiverFilters;
import app.norvator.tv.norvator.tv.adapters.RecyclerAdapter;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

import nl.streamgroup.skylinkcz.R;

public class RecordingsView extends BaseTvView implements RecordingsContract.RecordingsViewContract {

    private BroadcastReceiver stopMarkersChanged;
    RecordingsContract.RecordingsPresenter presenter;
    private NpvrManager npvrManager;
    private MaybeEmitter<Boolean> onDetachSub;

    public RecordingsView(Context context, Bundle additionalSetup) {
        super(context, additionalSetup);
        // The lambda reads the presenter field when a broadcast arrives, not when it is created,
        // so it sees the presenter assigned later in this constructor.
        stopMarkersChanged = new CallbackReceiver(() -> presenter.reload());

        final DataProvider dataProvider = ExApplication.getDataProvider();
        ProgressRecyclerLayoutBinding rlb = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.progress_recycler_layout, this, true);
        assignViews(rlb.getRoot(), R.id.recycler_view);

        initRecycler();

        // Casts the view's context, so this page only works when placed directly in a
        // HostActivity.
        npvrManager = NpvrManager.create(dataProvider, (HostActivity) this.getContext());
        // The emitter is kept so that detaching the view can be signalled to the presenter
        presenter = RecordingsPresenterImpl.create(dataProvider, getContext(), this,
                Maybe.create((MaybeOnSubscribe<Boolean>) onDetachSub -> this.onDetachSub = onDetachSub));
        // setup gets the same Bundle the tab was created with. The null check covers a factory
        // that returns no presenter.
        if (presenter != null) {
            presenter.setup(additionalSetup);
        }
    }

    private void initRecycler() {
        new RecyclerLayoutHelper<>(getRecycler())
                .setItemSize(R.dimen.tvPosterAspectRatio, R.dimen.tvPosterHeight)
                .setSpacing(R.dimen.spaceQuarter);
    }

    @Override
    public void setupRecyclerView(int messageRes, RecyclerAdapter adapter) {
        getRecycler().setAdapter(adapter);
        // The layout animation is scheduled each time an adapter is set, so new content animates
        // in. The empty-list text comes from the presenter's resource id.
        getRecycler().scheduleLayoutAnimation();
        setTextOnEmptyList(getContext().getString(messageRes));
    }

    @Override
    public void showProgress(final boolean visible) {
        setInProgress(visible);
    }

    @Override
    public void showError() {
        showProgress(false);
        // The error dialog is shown on the hosting activity, with finish passed as its callback,
        // so the error can close the whole screen and not just this tab.
        HostActivity activity = (HostActivity) getContext();
        DialogHelper.showError(activity, false, R.string.recording_error_reason_unknown,
                activity.getString(R.string.unknown_error_message), activity::finish);
    }

    @Override
    public void onBundleUpdate(Bundle bundle) {
        // The presenter sees the new bundle before the base class handles it.
        presenter.update(bundle);
        super.onBundleUpdate(bundle);
    }

    @Override
    public void onAttachedToWindow() {
        // Registered on attach and removed on detach, so reloads only happen while the page is in
        // a window.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(stopMarkersChanged, PvrReceiverFilters.stopMarkersFilter());
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // The emitter is only set once something subscribes to the detach Maybe. If nothing
        // subscribed, it is still null here and no signal is sent.
        if (onDetachSub != null) {
            onDetachSub.onSuccess(true);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopMarkersChanged);
        super.onDetachedFromWindow();
    }

    @Override
    public void showUnscheduleSeriesDialog(int seriesId) {
        npvrManager.showUnscheduleDialog(seriesId, true);
    }

}
