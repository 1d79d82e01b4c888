/*
 * Shows one TV-API component inside a fragment, picking what to build from its arguments. A
 * full-screen component is used when present, otherwise the main component of a navigation
 * component. A discovery component becomes a RecyclerView of rows from DiscoveryViewModel, or a
 * single vertical row of one query when a grid query is set. Shorts and live TV get their own
 * views, and anything else shows an unavailable message. One message TextView carries the loading,
 * empty and error states over the content. Clicks leave through openAsset or start the
 * single-component screen, and a full-screen instance pops itself off the back stack on back.
 */
package d4

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.DiscoveryComponent
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.components.StartComponent
import app.norvator.tv.norvator.model.tvapi.components.UiNavigation
import app.norvator.tv.norvator.model.tvapi.putDeletable
import app.norvator.tv.norvator.model.stream.MediaUrl
import app.norvator.tv.norvator.playback.exo2.ExoPlayer2Factory
import com.google.android.exoplayer2.source.MediaSource
import tv.broadpeak.smartlib.session.streaming.StreamingSession
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import d5.KEY_COMPONENT
import d5.openAsset
import livetv.AdapterType
import livetv.LiveTvCallback
import livetv.LiveTvViewModel
import nl.streamgroup.skylinkcz.R
import rows.DiscoveryRowsAdapter
import rows.DiscoveryViewModel
import translation.Translator
import tv.norvator.shorts.ShortsView
import viewmodel.ViewModelFactoryProvider

/**
 * Shows one TV-API component (the argument's navigation component, or a full-screen component):
 * a discovery page as rows of assets, or a grid of one query's assets ("see all").
 */
class TVApiFragment : Fragment(), BackPressHandler, DiscoveryRowsAdapter.ItemClickListener, LiveTvCallback {
    /**
     * Set only by the rows adapter's change callback and read by the host through
     * hasContentChanged.
     */
    private var contentChanged = false
    private lateinit var message: TextView

    fun hasContentChanged(): Boolean = contentChanged

    /**
     * The full-screen key wins over the navigation key. With neither, the result is null and the
     * unavailable message is shown.
     */
    private fun component(): UiNavigation? = arguments?.getParcelable(KEY_FULLSCREEN)
        ?: arguments?.getParcelable<NavigationComponent>(KEY_NAVIGATION)?.mainComponent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tvapi_fragment_component, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned first because every show method below may write to it.
        message = view.findViewById(R.id.tvapi_component_message)!!
        val title = view.findViewById<TextView>(R.id.tvapi_component_title)!!
        val navigation = arguments?.getParcelable<NavigationComponent>(KEY_NAVIGATION)
        // The hosting activity's page id follows the navigation component, but only when one was
        // given and the activity is a BaseTVApiActivity.
        navigation?.let { (activity as? BaseTVApiActivity)?.getViewModel()?.setPageId(it.id) }
        title.text = navigation?.title
        // The title shows only when the caller asked for a toolbar, though it is filled even when
        // hidden.
        title.visibility = if (arguments?.getBoolean(KEY_WITH_TOOLBAR) == true) View.VISIBLE else View.GONE
        val content = view.findViewById<FrameLayout>(R.id.tvapi_component_content)!!
        when (val component = component()) {
            is DiscoveryComponent -> showDiscovery(component, content, title)
            is FullscreenComponent -> when (component.type) {
                ComponentType.SHORTS -> showShorts(component, content)
                ComponentType.LIVE_TV -> showLiveTv(content)
                else -> showMessage(getString(R.string.tvapi_component_unavailable))
            }
            else -> showMessage(getString(R.string.tvapi_component_unavailable))
        }
    }

    private fun showDiscovery(component: DiscoveryComponent, content: FrameLayout, title: TextView) {
        // Scoped to this fragment, so each instance keeps its own rows across configuration
        // changes.
        val viewModel = ViewModelProvider(this, ViewModelFactoryProvider()).get(DiscoveryViewModel::class.java)
        // The adapter sends more and see-all clicks to this fragment and navigation items to
        // openNav. Its change callback only raises contentChanged.
        val rowsAdapter = DiscoveryRowsAdapter(viewModel, viewLifecycleOwner, this, { openNav(it) }, { contentChanged = true })
        content.addView(RecyclerView(requireContext()).apply {
            id = R.id.tvapi_rows
            layoutManager = LinearLayoutManager(context)
            adapter = rowsAdapter
        })
        val gridQuery = component.gridQuery
        // A grid query skips the page request. One vertical image row built from the query is the
        // whole content, titled by the grid title.
        if (gridQuery != null) {
            title.text = component.gridTitle
            rowsAdapter.setRows(listOf(DiscoveryRow(component.gridTitle.orEmpty(), false, null,
                app.norvator.tv.norvator.model.tvapi.RenderType.Image, Style.VERTICAL, gridQuery, null, false, false, null)))
            return
        }
        // A missing page id is requested as an empty string. Each state replaces the message; for
        // example, a NorvatorError with code 503 shows the translated error followed by " (503)".
        viewModel.rows(component.pageId.orEmpty()).observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.Populated -> {
                    message.visibility = View.GONE
                    // A title already set from the navigation component is kept; the page title
                    // only fills an empty one.
                    if (title.text.isNullOrEmpty()) title.text = viewModel.pageTitle
                    rowsAdapter.setRows(state.data)
                }
                is ViewState.Loading -> showMessage(getString(R.string.tvapi_loading))
                is ViewState.Empty -> showMessage(Translator(requireContext()).translate("sg.ui.discovery.empty"))
                is ViewState.NorvatorError -> showMessage(Translator(requireContext()).translate("sg.ui.error.something.wrong") + " (" + state.code + ")")
                is ViewState.ThrowableError -> showMessage(Translator(requireContext()).translate("sg.ui.error.something.wrong"))
            }
        }
    }

    /**
     * Shows the text over the content; only a Populated state or live-TV rows without error hide
     * it again.
     */
    private fun showMessage(text: String) {
        message.text = text
        message.visibility = View.VISIBLE
    }

    private fun openNav(nav: ShortNav) {
        // Never plays from the start. openAsset turns a navigation item into its discovery page.
        activity?.openAsset(nav, false)
    }

    /** "More": the row's own page, or all the assets of the row's query in a grid. */
    override fun onMoreClick(row: DiscoveryRow) {
        // Rows without a more entry ignore the click.
        val more = row.discoveryRowMore ?: return
        // An asset id names a page to open directly. Without one, the target is a grid of the
        // row's query, titled by the more entry's title or else by the row's title.
        val target = if (!more.assetId.isNullOrBlank()) DiscoveryComponent(more.assetId)
        else DiscoveryComponent(null, row.query, more.title ?: row.title)
        startActivity(componentIntent(row.title, target))
    }

    override fun onSeeAllClick(row: DiscoveryRow, deletableType: DeletableType) {
        // The same grid target as a more entry without an asset id, with the deletable type added
        // to the intent.
        startActivity(componentIntent(row.title, DiscoveryComponent(null, row.query, row.title)).putDeletable(deletableType))
    }

    /**
     * Wraps the target in a StartComponent that gets the row title for both of its first two
     * arguments.
     */
    private fun componentIntent(title: String, target: DiscoveryComponent) =
        Intent(requireContext(), TVApiSingleComponentActivity::class.java)
            .putExtra(KEY_COMPONENT, StartComponent(title, title, null, null, target))

    /** A full-screen component goes back to the content below it. */
    override fun handleBackPress(): Boolean {
        // Only instances built with a full-screen component consume back. Others return false and
        // leave back to the activity.
        if (arguments?.containsKey(KEY_FULLSCREEN) != true) return false
        // Pops the transaction that FullscreenNavigator added, which brings back the content it
        // replaced.
        parentFragmentManager.popBackStack()
        return true
    }

    companion object {
        const val KEY_NAVIGATION = "current_navigation_component"
        const val KEY_FULLSCREEN = "fullscreen_component"
        const val KEY_WITH_TOOLBAR = "inner_discovery_with_toolbar"

        /**
         * Stores only the type name. Callers must add the component under KEY_NAVIGATION or
         * KEY_FULLSCREEN, as FullscreenNavigator does, since component() reads nothing else.
         */
        fun newInstance(type: ComponentType): TVApiFragment = TVApiFragment().apply {
            arguments = Bundle().apply { putString("component_type", type.name) }
        }
    }

    /**
     * The shorts of the component's query: their media sources built by the player's factory for the URL the
     * SmartLib session resolves; back leaves; the screen stays on while they play.
     */
    private fun showShorts(component: FullscreenComponent, content: FrameLayout) {
        // One factory per shorts view, with its player-event callback ignored.
        val factory = ExoPlayer2Factory(requireActivity(), Handler(Looper.getMainLooper())) { _, _, _ -> }
        // Built by the first media-source request and reused afterwards, so the destroy step
        // releases it only if a short was ever resolved.
        var built: ExoPlayer2Factory.BuildResult? = null
        val shorts = ShortsView(requireContext())
        content.addView(shorts)
        viewLifecycleOwner.lifecycle.addObserver(shorts.bind(component.query.orEmpty(), object : ShortsView.Callback {
            override suspend fun resolveMediaSource(mediaUrl: MediaUrl, streamURL: String, streamingSession: StreamingSession): MediaSource {
                // Falls back to the unresolved URL when the session gives no result or an error.
                val resolved = streamingSession.getURL(streamURL)?.takeUnless { it.isError }?.url ?: streamURL
                // DRM settings are passed only when the media URL names a DRM type.
                val drm = mediaUrl.drm.takeIf { it.type.isNotEmpty() }?.let { ExoPlayer2Factory.DrmInfo(it.type, it.licenseUrl, null) }
                return factory.buildMediaSource(built ?: factory.build(null).also { built = it }, resolved, mediaUrl.videoType, drm)
            }

            // A play request leaves this screen through the activity's back handling.
            override fun onPlayRequested() = requireActivity().onBackPressed()

            // Keeps the screen on only while the view reports itself enabled.
            override fun setEnabledState(enabled: Boolean) {
                val window = requireActivity().window
                if (enabled) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }))
        // Release is tied to the view's lifecycle, the same one the shorts observer is bound to,
        // so a recreated view builds a fresh factory and player.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                shorts.release()
                built?.let { factory.release(it) }
            }
        })
    }

    /** A live-channels component: its tabs of channels with what is on now; a channel picked is opened. */
    private fun showLiveTv(content: FrameLayout) {
        val liveTv = app.norvator.tv.norvator.tvapi.tv.LiveTvView(requireContext())
        content.addView(liveTv)
        // Television UI mode picks focus-driven tabs for a remote; any other mode gets swipeable
        // touch pages.
        val television = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK ==
            android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
        liveTv.bind(this, viewLifecycleOwner, if (television) AdapterType.FOCUS else AdapterType.TOUCH, this)
        // Loading shows until the first rows arrive.
        showMessage(getString(R.string.tvapi_loading))
        // Fragment-scoped. The first observation starts listening for refreshes, and each refresh
        // reloads the collections.
        ViewModelProvider(this, ViewModelFactoryProvider()).get(LiveTvViewModel::class.java).collectionRows().observe(viewLifecycleOwner) { rows ->
            val error = rows.error
            val wrong = Translator(requireContext()).translate("sg.ui.error.something.wrong")
            when {
                // HTTP failures append the status code; for example, a 401 reads as the translated
                // error plus " (401)". Other errors show the text alone, and an empty result shows
                // the empty message.
                error is retrofit2.HttpException -> showMessage(wrong + " (" + error.code() + ")")
                error != null -> showMessage(wrong)
                rows.collections.isEmpty() -> showMessage(Translator(requireContext()).translate("sg.ui.discovery.empty"))
                else -> message.visibility = View.GONE
            }
        }
    }

    override fun onAssetSelected(asset: ShortAsset) {
        activity?.openAsset(asset, false)
    }

    /** A long press plays the channel's programme from its start. */
    override fun onAssetLongPressed(asset: ShortAsset) {
        // true asks openAsset to play from the start, while a plain selection passes false.
        activity?.openAsset(asset, true)
    }

    /** Nothing here is laid out against the tabs. */
    override fun setTabsHeight(height: Int) = Unit

    /**
     * A reload of the collections puts the loading message back until the next rows arrive.
     */
    override fun reset() = showMessage(getString(R.string.tvapi_loading))
}
