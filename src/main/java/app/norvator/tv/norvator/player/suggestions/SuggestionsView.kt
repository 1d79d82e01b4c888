/*
 * Shows the player's suggestions panel: a title, a close button, a counter label and a horizontal
 * list of next assets. Construction inflates the layout and injects dependencies. Callers then
 * call bind with the assets and callback, and may call setCounter repeatedly to update or clear
 * the label.
 */
package app.norvator.tv.norvator.player.suggestions

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import e1.lifecycleScope
import i.AssetDataCollector
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import l3.SuggestionCallback
import l3.SuggestionsAdapter
import nl.streamgroup.skylinkcz.R
import p0.Translator
import qd.launch
import java.util.Locale
import tv.norvator.norvator_components.FontImageView

class SuggestionsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {
    private var adapter: SuggestionsAdapter? = null
    // Views can only be looked up after the layout has been inflated.
    init {
        View.inflate(context, R.layout.suggestions_container,this)
        // Injection runs here, before bind or setCounter can be called, because both rely on the
        // lateinit translator, locale and collector.
        ExApplication.component().inject(this)
    }
    private val counter : TextView = findViewById(R.id.next_counter)
    private val back: FontImageView =  findViewById(R.id.back)
    private val containerTitle: TextView =  findViewById(R.id.container_title)
    private val suggestionRecyclerView: RecyclerView = findViewById(R.id.suggestion_recycler_view)

    @Inject lateinit var translator: Translator
    @Inject lateinit var preferredLocale: StateFlow<Locale>
    @Inject
    lateinit var assetDataCollector: AssetDataCollector

    /**
     * Builds a fresh adapter on every call and replaces the previous one. The locale is read once
     * from preferredLocale.value, so later locale changes reach the list only on the next bind.
     */
    private fun setupAdapter(
        nextAssets: NextAssetsModel,
        suggestionCallback: SuggestionCallback
    ) {
        val suggestionsAdapter = SuggestionsAdapter(
            assetDataCollector,
            nextAssets,
            suggestionCallback,
            translator,
            preferredLocale.value
        )
        adapter = suggestionsAdapter
        suggestionRecyclerView.apply {
            // Inside apply, this sets the RecyclerView's own adapter, because the view is the
            // nearest receiver. The class field was set on the line above.
            adapter = suggestionsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    private fun setupViews(suggestionCallback: SuggestionCallback) {
        containerTitle.text = translator.translate("sg.ui.endlessplay")
        back.setOnClickListener { suggestionCallback.onClose() }
    }

    fun bind(nextAssets: NextAssetsModel, suggestionCallback: SuggestionCallback) {
        setupViews(suggestionCallback)
        setupAdapter(nextAssets, suggestionCallback)
    }

    /**
     * A null count clears the label. A value such as 5 becomes the single argument of the
     * translated label, which is set from a coroutine launched in lifecycleScope.
     */
    fun setCounter(count : Int?) {
        count?.let {
            lifecycleScope.launch {
                counter.text = translator.translateWithArgs("sg.ui.player.binge.label",arrayOf(count))
            }
        }?:run { counter.text = "" }
    }
}
