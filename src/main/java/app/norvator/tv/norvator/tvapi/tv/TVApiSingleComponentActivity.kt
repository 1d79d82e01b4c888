/*
 * Hosts one navigation component, received as a parcelable intent extra, inside a fragment
 * container, with a cast view bottom sheet over it. onCreate reads the component and its optional
 * deletable type, then builds the fragment through showNavigationComponent. invoke swaps in a
 * different component through the same path. currentDeletableType is shared state: each swap sets
 * it, and finishWithResult hands it back to the caller. Back presses collapse the cast sheet
 * first, then go to the fragment, and only after that finish the activity. Sheet callbacks keep
 * the container's bottom padding in step with the sheet.
 */
package app.norvator.tv.norvator.tvapi.tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope

import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.SingleComponentType
import app.norvator.tv.norvator.model.tvapi.components.FullscreenComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.getDeletable
import app.norvator.tv.norvator.model.tvapi.putDeletable

import d4.BackPressHandler
import d4.BaseTVApiActivity
import d4.FullscreenNavigator
import d4.TVApiFragment

import d5.ActivityConfigurator
import d5.openAsset
import d5.screenName

import navigation.GdprNavigator

import h.CastViewListener

import h2.ComponentNavigator

import viewmodel.ViewModelFactoryProvider
import viewmodel.ViewModelStoreProducer
import i.createCastSheetCallback

import nl.streamgroup.skylinkcz.R

import p2.PinMode
import p2.PinRequest
import p2.PinResult

import y4.TVApiActivityViewModel

import kotlinx.coroutines.launch

class TVApiSingleComponentActivity :
    BaseTVApiActivity(),
    GdprNavigator,
    ComponentNavigator {

    private lateinit var castView: CastView

    private val activityViewModel: TVApiActivityViewModel by ViewModelLazy(
        TVApiActivityViewModel::class,
        ViewModelStoreProducer(this),
        ViewModelFactoryProvider
    )
    /**
     * Set by every showNavigationComponent call and copied into the result intent when the
     * activity finishes; a swap through invoke resets it to null.
     */
    private var currentDeletableType: DeletableType? = null

    /**
     * Both arguments are ignored; any sheet change just recomputes the container padding.
     */
    private val castViewSheetCallback = createCastSheetCallback { _, _ ->
        updateContentPadding()
    }

    private val castViewCallback: CastViewListener = object : CastViewListener {
        override fun onCastViewClosed() {
        }

        override fun onCastViewClicked(view: View) {
            handleCastViewClick()
        }
    }

    private val castViewId: Int = R.id.cast_view

    override fun getPageId(): String = getViewModel().getPageId()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The enter transition is held until the fragment transaction and cast view setup below
        // are done.
        postponeEnterTransition()
        setContentView(R.layout.tvapi_activity_single_component)

        super.onCreate(savedInstanceState)
        ActivityConfigurator.configure(this)

        // Without the extra the activity calls finish(), but execution still continues through the
        // cast view setup below.
        intent.getParcelableExtra<NavigationComponent>("key_component_extra")?.let {
            showNavigationComponent(it, intent.getDeletable())
        } ?: finish()

        // The !! throws if the layout has no view with this id.
        castView = findViewById(castViewId)!!
        castView.setup(this, castViewCallback)
        castView.addBottomSheetCallback(castViewSheetCallback)

        startPostponedEnterTransition()
        afterCreate()
    }

    override fun onBackPressed() {
        // Order matters: an expanded cast sheet absorbs the press, then the fragment may consume
        // it, and only then does the activity close.
        when {
            castView.isExpanded() -> castView.collapse()
            else -> {
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (fragment is BackPressHandler && fragment.handleBackPress()) return
                // Fragments that are not TVApiFragment count as unchanged.
                val isContentChanged = (fragment as? TVApiFragment)?.hasContentChanged() ?: false
                finishWithResult(isContentChanged)
            }
        }
    }

    private fun showNavigationComponent(component: NavigationComponent, deletableType: DeletableType? = null) {
        currentDeletableType = deletableType
        // replace without addToBackStack, so an earlier component is dropped and back always
        // leaves the activity instead of returning to it.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                TVApiFragment.newInstance(component.mainComponent.type).apply {
                    arguments = Bundle().apply {
                        // Only DISCOVERY components get the inner-toolbar flag.
                        if (component.mainComponent.type == ComponentType.DISCOVERY) {
                            putBoolean("inner_discovery_with_toolbar", true)
                        }

                        putParcelable("current_navigation_component", component)
                        if (deletableType != null) {
                            putDeletable(deletableType)
                        }
                    }
                }
            )
            .commit()
    }

    override fun showComponent(singleComponentType: SingleComponentType, arguments: Bundle?) {
        with(FullscreenNavigator) {
            supportFragmentManager.showFullscreen(FullscreenComponent(singleComponentType.name), arguments)
        }
    }

    override fun getViewModel(): TVApiActivityViewModel = activityViewModel

    override fun invoke(type: ComponentType, navigationComponent: NavigationComponent, topComponentId: String?) {
        // type and topComponentId are unused, and the default null deletable type clears
        // currentDeletableType.
        showNavigationComponent(navigationComponent)
    }

    override fun validatePin(onSuccess: () -> Unit) {
        PinRequest(PinMode.VERIFY, resultListener = { pinResult ->
            if (pinResult == PinResult.SUCCESSFUL_VERIFICATION) {
                onSuccess()
            }
        }).also { getPinLauncher().launch(it) }
    }

    override fun getPageCategory(): String = ""
    override fun getScreenName(): String = screenName(this)
    override fun onOpenVod(assetId: String, fromStart: Boolean) {
        // Tied to the activity's lifecycle, so the lookup is cancelled on destroy; a null short
        // asset opens nothing.
        lifecycleScope.launch {
            getViewModel().getShortAsset(assetId)?.let {
                this@TVApiSingleComponentActivity.openAsset(it, fromStart)
            }
        }
    }

    private fun finishWithResult(hasContentChanged: Boolean) {
        val intent = Intent().apply {
            putExtra("refresh_needed", hasContentChanged)
            currentDeletableType?.let { putDeletable(it) }
        }

        // RESULT_OK is sent even when nothing changed; the caller must read refresh_needed to
        // decide whether to refresh.
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun updateContentPadding() {
        // Example: with the sheet shown and a peek height of 120 px, the bottom padding becomes
        // 120. When the sheet is hidden, it becomes 0.
        val fragmentContainer = findViewById<ViewGroup>(R.id.fragment_container)!!

        // Set the padding to the size of the peek height so the view is not covered by the sliding panel
        fragmentContainer.setPadding(
            fragmentContainer.paddingLeft,
            fragmentContainer.paddingTop,
            fragmentContainer.paddingRight,
            if (castView.isSheetShown()) {
                castView.peekHeight
            } else {
                0
            }
        )
        // Content can still draw into the padded area while scrolling but stops clear of the
        // peeking sheet at rest.
        fragmentContainer.clipToPadding = false
    }
}
