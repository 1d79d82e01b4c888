/*
 * Shows the end-of-playback suggestions panel: a title, a back button, a countdown label, and
 * either a horizontal list of the suggested assets or a single binge-watch poster for the first
 * one. bind wires the callbacks, the adapter and the poster from a NextAssetsModel, then picks a
 * layout for the current orientation. onConfigurationChanged repeats that pick on rotation.
 * setCounter feeds both the countdown label and the binge-watch view. The translator is injected
 * in init, before bind or setCounter can use it.
 */
package app.norvator.tv.norvator.playback.suggestions

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.DeviceUtils
import app.norvator.tv.norvator.coroutines.ViewCoroutineScopes
import translation.Translator
import translation.translateWithArgs
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.playback.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.tvapi.utils.OrientationUtils
import javax.inject.Inject
import kotlinx.coroutines.launch
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.FontImageView

class SuggestionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    private var adapter: SuggestionsAdapter? = null
    private val counter: TextView
    private val back: FontImageView
    private val containerTitle: TextView
    private val suggestionRecyclerView: RecyclerView
    private val bingeWatch: BingeWatchingView
    private val isTablet: Boolean
    @Inject
    lateinit var translator: Translator

    /**
     * Tablets always get the list, and phones get it only in landscape. For example, on a phone in
     * portrait the list and counter are GONE and the binge view is visible, so the title is
     * anchored above the binge view instead of the hidden list.
     */
    private fun updateLayoutForOrientation(isLandscape: Boolean) {
        val showRecyclerView = isLandscape || isTablet

        suggestionRecyclerView.visibility = if (showRecyclerView) View.VISIBLE else View.GONE
        counter.visibility = if (showRecyclerView) View.VISIBLE else View.GONE
        bingeWatch.visibility = if (!showRecyclerView) View.VISIBLE else View.GONE

        val containerTitleParams = containerTitle.layoutParams as LayoutParams
        containerTitleParams.bottomToTop =
            if (showRecyclerView) R.id.suggestion_recycler_view else R.id.binge_watch_view
        containerTitle.layoutParams = containerTitleParams
    }

    /**
     * Each bind replaces any earlier adapter with a fresh one, and its items scroll sideways.
     */
    private fun setupAdapter(nextAssetsModel: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        adapter = SuggestionsAdapter(nextAssetsModel, suggestionCallback)

        suggestionRecyclerView.adapter = adapter
        suggestionRecyclerView.layoutManager = LinearLayoutManager(suggestionRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
    }

    private fun setupBingeWatch(
        assets: List<ShortAsset>,
        suggestionCallback: SuggestionCallback
    ) {
        // Only the first asset is shown. An empty list leaves the binge view unbound and without a
        // click listener.
        assets.getOrNull(0)?.let { asset ->
            bingeWatch.showAsset(asset, false)
            bingeWatch.setPosterOnClickListener(View.OnClickListener {
                suggestionCallback.onPosterClick(asset)
            })
        }
    }

    private fun setupViews(suggestionCallback: SuggestionCallback) {
        containerTitle.text = translator.translate("sg.ui.endlessplay")

        back.setOnClickListener {
            suggestionCallback.onBack()
        }
    }

    fun bind(nextAssetsModel: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        setupViews(suggestionCallback)
        setupAdapter(nextAssetsModel, suggestionCallback)
        setupBingeWatch(nextAssetsModel.assets, suggestionCallback)

        // This sets the first layout choice, and later rotations go through
        // onConfigurationChanged.
        updateLayoutForOrientation(OrientationUtils.isLandscape(context))
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null config counts as portrait, so a phone falls back to the binge view.
        updateLayoutForOrientation(newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    fun setCounter(seconds: Int?) {
        // A non-null count sets the translated label inside the view's coroutine scope, so the
        // text appears when that coroutine runs. A null count leaves job null, and the label is
        // cleared at once.
        val job = seconds?.let {
            ViewCoroutineScopes.scopeOf(this).launch {
                counter.text = translator.translateWithArgs("sg.ui.player.binge.label", seconds)
            }
        }

        if (job == null) {
            counter.text = ""
        }

        bingeWatch.setRemainingSeconds(seconds)
    }

    init {
        // This is read once; rotation cannot change it, so onConfigurationChanged looks only at
        // orientation.
        isTablet = DeviceUtils.isTablet(context)
        // fills the injected fields such as translator
        ExApplication.getAppComponent().inject(this)

        // The layout's children are inflated into this view for the lookups below, and each !!
        // fails construction if an id is missing from the layout.
        inflate(context, R.layout.suggestions_container, this)

        counter = findViewById(R.id.next_counter)!!
        back = findViewById(R.id.back)!!
        containerTitle = findViewById(R.id.container_title)!!
        suggestionRecyclerView = findViewById(R.id.suggestion_recycler_view)!!
        bingeWatch = findViewById(R.id.binge_watch_view)!!
    }
}
