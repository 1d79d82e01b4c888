/*
 * Shows the recordings screen as swipeable tabs inside the drawer layout, with a storage footer
 * and a filter panel. In onCreate it picks a presenter from the data provider: the LPVR view model
 * with its recordings provider, or the NPVR view model, or an empty state when neither applies. It
 * then observes the presenter's load state, tab updates, messages and selected tab. The first
 * populated load builds the filters and tabs, and later loads only reload the filters. Local
 * broadcasts about recording or offer changes trigger a presenter refresh. Tabs that need a PIN
 * start ParentalPinActivity, and the result is passed back to the presenter.
 */
package app.norvator.tv.norvator.pvr.overview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.databinding.ProgressBarBinding;
import app.norvator.tv.norvator.databinding.RecordingsFooterBinding;
import app.norvator.tv.norvator.common.CallbackReceiver;
import app.norvator.tv.norvator.common.DialogHelper;
import app.norvator.tv.norvator.ds.providers.DataProvider;
import app.norvator.tv.norvator.ds.models.view_resources.Resource;
import app.norvator.tv.norvator.drawer.BaseDrawerActivity;
import app.norvator.tv.norvator.tabs.TabPageStateManager;
import app.norvator.tv.norvator.tabs.TabsView;
import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.parentalcontrol.ParentalPinActivity;
import app.norvator.tv.norvator.pvr.LpvrRecordingsProvider;
import app.norvator.tv.norvator.pvr.PvrReceiverFilters;
import app.norvator.tv.norvator.pvr.overview.lpvr.OverviewViewModel;
import app.norvator.tv.norvator.pvr.overview.npvr.NpvrViewModel;
import app.norvator.tv.norvator.pvr.storage.StorageActivity;
import app.norvator.tv.norvator.tvguide.FilterContract;
import app.norvator.tv.norvator.tvguide.FilterPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import nl.streamgroup.skylinkcz.R;

public class RecordingsOverviewActivity extends BaseDrawerActivity {

    /**
     * One receiver serves both registrations in registerReceivers, so any matching broadcast ends
     * in refreshPresenter.
     */
    private final BroadcastReceiver contentChangedBroadcastReceiver;
    /**
     * Holds the tab selection restored from saved state until setTabs applies it to the freshly
     * built tab items.
     */
    private final TabPageStateManager tabViewPageStateManager = new TabPageStateManager();
    private TabsView tabsView;
    /**
     * Stays null when no PVR type applies or the LPVR provider is unavailable, which is why
     * refresh and destroy check it.
     */
    private OverviewContract.OverviewPresenter presenter;
    private ProgressBarBinding progressBinding;
    private RecordingsFooterBinding footerBinding;
    /**
     * Null until the first POPULATED load. handleLoadState uses this to tell the first population
     * apart from later ones.
     */
    private FilterContract.FilterView filterView;

    public RecordingsOverviewActivity() {
        // Built in the constructor so the final field exists before onCreate registers it.
        contentChangedBroadcastReceiver = new CallbackReceiver(this::refreshPresenter);
    }

    @Override
    public String getPageName() {
        return "pvr_page";
    }

    private void refreshPresenter() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.tab_npvr));
        // Tabs, footer and progress bar must exist before initPresenter, because its empty-state
        // path at once clears the tabs and hides the progress binding.
        setupTabs();

        // Restored before any presenter work, so the saved selection is ready when setTabs later
        // calls apply.
        tabViewPageStateManager.restore(savedInstanceState, false);

        final DataProvider dataProvider = ExApplication.getDataProvider();
        initPresenter(savedInstanceState, dataProvider);
        registerReceivers();
        setupPageListener();
    }

    private void initPresenter(Bundle savedInstanceState, DataProvider dataProvider) {
        // LPVR is checked first. If the provider reports itself unavailable, the screen shows the
        // empty state and no presenter is created or observed.
        if (PvrReceiverFilters.isLpvr(dataProvider)) {
            final LpvrRecordingsProvider lpvrRecordingsProvider = LpvrRecordingsProvider.create(dataProvider, this);
            if (lpvrRecordingsProvider.isUnavailable()) {
                showEmptyState();
                return;
            }

            OverviewViewModel vm = ViewModelProviders.of(this).get(OverviewViewModel.class);
            vm.setProvider(lpvrRecordingsProvider);
            presenter = vm;
        } else if (PvrReceiverFilters.isNpvr(dataProvider)) {
            presenter = ViewModelProviders.of(this).get(NpvrViewModel.class);
        } else {
            showEmptyState();
            return;
        }

        // Only reached when a presenter was chosen. The saved state is handed to the observers so
        // that filter setup on the first POPULATED load can restore from it.
        presenter.init(dataProvider);
        observePresenter(savedInstanceState);
    }

    private void observePresenter(Bundle savedInstanceState) {
        presenter.getLoadState().observe(this, resource -> handleResourceState(savedInstanceState, resource));
        presenter.getStateUpdates().observe(this, this::handleUpdate);
        presenter.getMessages().observe(this, this::handleMessage);
        presenter.getSelectedTab().observe(this, this::onTabSelected);
    }

    private void handleResourceState(Bundle savedInstanceState, Resource resource) {
        handleLoadState(savedInstanceState, resource);
    }

    private void handleMessage(final String pollMessage) {
        // The presenter's message stream uses an empty string to signal a failure. That case shows
        // the unknown-error dialog, with finish passed as its callback, while any other text is
        // shown as a recording message.
        if (pollMessage.isEmpty()) {
            showUnknownError();
        } else {
            notifyRecordingMessage(pollMessage);
        }
    }

    private void handleUpdate(OverviewContract.StateUpdate update) {
        // INITIALISATION rebuilds the whole tab list. UPDATE only pushes new bundles into the
        // existing tabs by position, so the pages and their selection stay in place.
        switch (update.getType()) {
            case INITIALISATION:
                setTabs(update.getTabs());
                break;
            case UPDATE:
                restoreTabSelections(update.getTabs());
                break;
        }
    }

    private void onTabSelected(int tabIndex) {
        // The presenter emits -1 to close the screen.
        if (tabIndex == -1) {
            finish();
        }

        tabsView.setSelected(tabIndex);
    }

    private void handleLoadState(Bundle savedInstanceState, Resource<Unit> resource) {
        // LOADING shows the spinner, and EMPTY clears the tabs. Any other state is ignored.
        switch (resource.component1()) {
            case LOADING:
                setProgressVisible(true);
                break;
            case POPULATED:
                // On the first population the filters are created before the tabs. Later
                // populations leave the tabs as they are and only ask the filter presenter to
                // reload.
                if (filterView == null) {
                    setupFilters(savedInstanceState);
                    setTabs(presenter.getTabs());
                } else {
                    filterView.getPresenter().reload();
                }
                // The footer is rebound on every populated load, so storage figures follow each
                // refresh.
                bindFooter(presenter.getFooterState());
                setProgressVisible(false);
                break;
            case EMPTY:
                showEmptyState();
                break;
            default:
                break;
        }
    }

    private void setupFilters(Bundle savedInstanceState) {
        final FilterContract.FilterSource filterSource = presenter.createFilterSource(savedInstanceState);
        createFilterView(filterSource, savedInstanceState);

        // Without saved filters, an empty filter list is applied so the presenter starts
        // unfiltered. When the bundle holds a "filters" entry, the filter source restores its own
        // state.
        if (savedInstanceState == null || !savedInstanceState.containsKey("filters")) {
            presenter.applyFilters(Collections.emptyList());
        } else {
            filterSource.restoreFilters();
        }
    }

    private void showEmptyState() {
        showEmptyTabs();
        setProgressVisible(false);
    }

    private void setupTabs() {
        tabsView = new TabsView(this);
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not rebuild their views.
        tabsView.setViewPagerOffscreenPageLimit(2);
        getContentContainer().addView(tabsView);
        // Both bindings are inflated attached to their containers. The progress bar sits in the
        // content container on top of the tabs.
        footerBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.recordings_footer, getFooterContainer(), true);
        progressBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.progress_bar_indeterminate, getContentContainer(), true);
    }

    // Asks for the parental PIN when the selected tab requires it
    private void setupPageListener() {
        ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Request code 12 must match the check in onActivityResult, which passes the PIN
                // outcome to the presenter.
                if (!presenter.isPinRequired(position)) {
                    return;
                }

                ParentalPinActivity.startForResult(RecordingsOverviewActivity.this, 12);
            }
        };

        tabsView.addOnPageChangeListener(pageChangeListener);
    }

    private void setProgressVisible(boolean visible) {
        progressBinding.setLoading(visible);
    }

    private void showEmptyTabs() {
        tabsView.setData(Collections.<TabsView.TabItem>emptyList());
        tabsView.showEmpty(true);
    }

    private void bindFooter(final FooterState footerState) {
        footerState.setOnStorageClick(this::openStorage);

        // The available time is formatted by the presenter and placed into a string resource. The
        // used time is shown as the bare formatted duration.
        footerState.setAvailableText(getString(R.string.recordings_available_time, presenter.formatDuration(this, footerState.getAvailable())));
        footerState.setUsedText(presenter.formatDuration(this, footerState.getUsed()));

        footerBinding.setFooter(footerState);
    }

    private void openStorage() {
        ExApplication.getDataProvider().getAnalytics().trackPage("pvrstorage_page");
        startActivity(new Intent(this, StorageActivity.class));
    }

    private void createFilterView(FilterContract.FilterSource filterSource, Bundle savedInstanceState) {
        // The filter panel is anchored in the coordinator layout and also given the content
        // container.
        final CoordinatorLayout cl = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        filterView = new FilterPanel(this, cl, filterSource, savedInstanceState, this.getContentContainer());
    }

    private void showUnknownError() {
        setProgressVisible(false);
        DialogHelper.showError(this, false, R.string.recording_error_reason_unknown,
                getString(R.string.unknown_error_message), this::finish);
    }

    private void notifyRecordingMessage(final String pollMessage) {
        LpvrRecordingsProvider.showMessage(getContentContainer().getContext(), pollMessage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Tab and filter state are written before super, so they are part of the bundle that
        // onCreate later reads back.
        tabViewPageStateManager.save(outState, tabsView);
        if (filterView != null) {
            filterView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final DataProvider dataProvider = ExApplication.getDataProvider();
        // This runs on every focus change, gain or loss. Each time the session is not logged in, a
        // new login dialog is shown.
        if (!dataProvider.getSession().isLoggedIn()) {
            DialogHelper.createLoginDialog(this, this::onLoginRequested).show();
        }
    }

    private void onLoginRequested(DialogInterface dialog, int which) {
        LoginActivity.startLogin(this);
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the PIN request started from the page listener is handled here. RESULT_OK counts as
        // a correct PIN, and any other result as a failure.
        if (requestCode == 12) {
            presenter.onPinResult(resultCode == Activity.RESULT_OK);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @NonNull
    private String tabTitle(OverviewContract.TabType tabType) {
        String title = null;
        switch (tabType) {
            case ALL_RECORDINGS:
                title = getString(R.string.recordings_all_view_title);
                break;
            case SERIES:
                // The SERIES tab takes a different title for LPVR than for NPVR.
                title = PvrReceiverFilters.isLpvr(ExApplication.getDataProvider())
                        ? getString(R.string.recurring_recordings) : getString(R.string.series);
                break;
            case ADULTS:
                title = getString(R.string.genre_Adult);
                break;
        }
        return title;
    }

    private void setTabs(List<Pair<OverviewContract.TabType, Bundle>> data) {
        List<TabsView.TabItem> tabItems = new ArrayList<>();
        for (Pair<OverviewContract.TabType, Bundle> pair : data) {
            // Every tab is a RecordingsView page set up with that pair's Bundle.
            tabItems.add(new TabsView.TabItem(tabTitle(pair.component1()), RecordingsView.class, pair.component2()));
        }
        tabsView.setData(tabItems);

        tabViewPageStateManager.apply(tabsView, tabItems);
    }

    private void restoreTabSelections(List<Pair<OverviewContract.TabType, Bundle>> data) {
        // Assumes the update list has the same order and length as the tabs built in setTabs,
        // since each bundle goes to the tab at the same index.
        for (int idx = 0; idx < data.size(); idx++) {
            Pair<OverviewContract.TabType, Bundle> pair = data.get(idx);
            tabsView.updateTab(pair.component2(), idx);
        }
    }

    // Register all broadcast receivers
    private void registerReceivers() {
        // The same receiver is registered for recording changes and for the "offerChanged" action.
        LocalBroadcastManager.getInstance(getContentContainer().getContext()).registerReceiver(this.contentChangedBroadcastReceiver, PvrReceiverFilters.recordingsChangedFilter());
        LocalBroadcastManager.getInstance(getContentContainer().getContext()).registerReceiver(this.contentChangedBroadcastReceiver, new IntentFilter("offerChanged"));
    }

    private void unregisterReceivers() {
        // LocalBroadcastManager removes every filter registered for this receiver in one call, so
        // both registrations are dropped.
        LocalBroadcastManager.getInstance(getContentContainer().getContext()).unregisterReceiver(this.contentChangedBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Receivers are dropped first so no broadcast can refresh the presenter while the tabs and
        // presenter are being torn down.
        unregisterReceivers();
        tabsView.release();
        if (presenter != null) {
            presenter.dispose();
        }

        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If touch dispatch throws, the exception is caught and the event is reported as not
        // handled instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
