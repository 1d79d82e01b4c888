/*
 * Shows the player's top bar: a back and picture-in-picture icon on the left, a centered title and
 * subtitle, and a right-hand toolbar menu with cast, bookmark, favourite and quality actions. The
 * host calls setupMenu when the menu is created and bindData when the asset changes; both feed the
 * same menu-item fields, so either may run first. Button presses go to the ControlItemsCallback
 * set through setControlItemsCallback. The title and subtitle get side margins equal to the wider
 * of the icon groups, and a layout listener trims the subtitle with dots so its text and rating
 * icons fit on one line.
 */
package app.norvator.tv.norvator.player.ui.controls

import a0.ShortAssetUtils
import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import d3.ControlItemsCallback
import d5.FlavorUtils
import d5.ThemeUtils
import eg.IconFactory
import eg.TintMode
import f0.FlavorConstants
import f5.CastIconHelper
import javax.inject.Inject
import m.DeviceType
import n3.QualityIconFactory
import nl.streamgroup.skylinkcz.R
import translation.Translator
import app.norvator.tv.norvator.playback.cast.CastState
import tv.norvator.norvator_components.FontImageView

class PlayerToolbarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Visible menu items beyond this count push the toolbar to show only two icons and move
         * the rest into the overflow menu.
         */
        private const val MAX_ICONS_COUNT = 3
        /**
         * Used in ellipsizeTitle to reserve each icon's width twice, once for each side's border.
         */
        private const val AMOUNT_BORDER_LEFT_PLUS_RIGHT = 2
        /**
         * Suffix added to trimmed subtitle text; its width is always reserved when checking fit.
         */
        private const val DOTS = "… "
    }

    private val title: TextView
    private val subtitle: TextView
    private val backIcon: FontImageView
    private val pipIcon: FontImageView
    private val leftIcons: LinearLayout
    private val rightToolbar: Toolbar
    /**
     * Only present in some layouts; when it exists, waitForLayout skips its margin alignment.
     */
    private var guideline: Guideline? = null

    val toolbar: Toolbar get() = rightToolbar
    private val castIconHelper: CastIconHelper = CastIconHelper()

    private var controlItemsCallback: ControlItemsCallback? = null

    private var castItem: MenuItem? = null
    private var bookmarkItem: MenuItem? = null
    private var qualityItem: MenuItem? = null
    private var favItem: MenuItem? = null

    /**
     * Filled by setupMenu in a fixed order, which is the order used to decide which items stay as
     * icons.
     */
    private val overflowItems = mutableListOf<MenuItem?>()
    /**
     * Remembers the last requested cast visibility so setupMenu can reapply it when the menu is
     * recreated.
     */
    private var isCastItemVisible = false

    private var playerDataModel: PlayerDataModel? = null
    private var subtitleLayoutListener: View.OnLayoutChangeListener? = null

    @Inject lateinit var translator: Translator
    @Inject lateinit var flavorConstants: FlavorConstants

    /**
     * Null and hidden items are dropped first. With 4 visible items the first 2 become icons if
     * room allows and the other 2 go to the overflow; with 3 or fewer, all may be icons.
     */
    private fun updateOverflowActions() {
        val visibleItems = overflowItems.filter { it?.isVisible == true }
        val amountItems = visibleItems.size
        val iconsThreshold = if (amountItems > MAX_ICONS_COUNT) 2 else 3

        visibleItems.forEachIndexed { index, menuItem ->
            val action = if (index < iconsThreshold) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER
            menuItem?.setShowAsAction(action)
        }
    }

    /**
     * Both text views get equal left and right margins taken from the wider side, so the text
     * stays centred. With left icons 96 px wide and the toolbar 144 px, both margins become 144.
     */
    private fun alignTextViews() {
        val width = leftIcons.width.coerceAtLeast(rightToolbar.width)
        (title.layoutParams as LayoutParams).apply {
            setMargins(width, 0, width, 0)
            title.layoutParams = this
        }
        (subtitle.layoutParams as LayoutParams).apply {
            setMargins(width, 0, width, 0)
            subtitle.layoutParams = this
        }
    }

    /**
     * An episode's icon source and labels take priority over the parent asset. Tablets show
     * subtitle icons; other devices show rating icons for the episode's or the asset's rating
     * categories.
     */
    private fun updateSubtitle(asset: ShortAsset, episode: ShortAsset?) {
        val iconSource = episode?.let { ShortAssetUtils.iconSourceOf(it) } ?: ShortAssetUtils.iconSourceOf(asset)
        val textSize = subtitle.textSize
        val string = when (episode) {
            is ShortVod, is DownloadAsset -> "${ShortAssetUtils.typeLabel(episode as ShortAsset)} ${episode.title}  "
            else -> "${ShortAssetUtils.channelLabel(episode ?: asset)}  "
        }
        val size = resources.getDimension(R.dimen.smallPlayerIconSize).toInt()
        val subtitleIcons = if (DeviceType.instance.isTablet()) {
            ShortAssetUtils.buildSubtitleIcons(context, iconSource, size = size)
        } else {
            ShortAssetUtils.buildRatingIcons(
                    context,
                    episode?.ratingCategories ?: asset.ratingCategories,
                    iconSource,
                    colorId = R.color.subtitleText,
                    size = size
            )
        }
        subtitle.text = TextUtils.concat(SpannableStringBuilder(string), subtitleIcons ?: "")
        // Removing the previous listener keeps a single trimming listener active, so an older
        // asset's text cannot overwrite the new one on the next layout.
        subtitleLayoutListener?.let { subtitle.removeOnLayoutChangeListener(it) }
        subtitleLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            ellipsizeTitle(subtitle, string, subtitleIcons, size, textSize)
        }.also { subtitle.addOnLayoutChangeListener(it) }
    }

    /**
     * For a ShortVod episode the top line keeps the parent asset's title, because the subtitle
     * already shows the episode title.
     */
    private fun resolveTitle(asset: ShortAsset, episode: ShortAsset?): String? =
            when (episode) {
                is ShortVod -> asset.title
                else -> episode?.title ?: asset.title
            }

    /**
     * Runs once from init. Each of the two views triggers alignTextViews as soon as it has a size,
     * and because the margin takes the larger width, the second call covers both views. Each
     * listener removes itself after its first run.
     */
    private fun waitForLayout() {
        if (guideline == null) {
            leftIcons.run {
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    alignTextViews()
                } else {
                    addOnLayoutChangeListener(object : OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            alignTextViews()
                        }
                    })
                }
            }
            toolbar.run {
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    alignTextViews()
                } else {
                    addOnLayoutChangeListener(object : OnLayoutChangeListener {
                        override fun onLayoutChange(
                            view: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            view.removeOnLayoutChangeListener(this)
                            alignTextViews()
                        }
                    })
                }
            }
        }
    }

    /**
     * A fresh Paint with only the text size set, so the measurement ignores the view's typeface.
     */
    private fun measureTextWidth(text: String, textSize: Float): Int {
        val paint = Paint()
        paint.textSize = textSize
        return paint.measureText(text).toInt()
    }

    /**
     * The icon space is the span length times iconSize times 2. For example, 3 icon characters at
     * 24 px reserve 144 px, plus the width of DOTS. Nothing changes when the full string already
     * fits.
     */
    private fun ellipsizeTitle(titleView: TextView, string: String, icons: SpannableStringBuilder?, iconSize: Int, textSize: Float) {
        val iconsLength = (icons?.length ?: 0) * iconSize * AMOUNT_BORDER_LEFT_PLUS_RIGHT
        val dotsLength = measureTextWidth(DOTS, textSize)
        if (titleView.width < measureTextWidth(string, textSize) + iconsLength + dotsLength) {
            var newEllipsizedName = string
            var ellipsizedName = string
            // Trim one character at a time until the text, dots and icons fit
            while (true) {
                if (titleView.width >= measureTextWidth(newEllipsizedName, textSize) + iconsLength + dotsLength) {
                    ellipsizedName = newEllipsizedName
                    break
                }
                // Stops on a zero width or once every character is removed; in that case
                // ellipsizedName still holds the untrimmed string.
                if (titleView.width <= 0 || newEllipsizedName.isEmpty()) {
                    break
                }
                newEllipsizedName = newEllipsizedName.substring(0, newEllipsizedName.length - 1)
            }
            val builder = SpannableStringBuilder().apply {
                append(ellipsizedName)
                append(DOTS)
                if (icons != null) {
                    append(icons)
                }
            }
            // Setting identical text again would request another layout and run this listener
            // again, so the text is only assigned when it differs.
            if (titleView.text.toString() != builder.toString()) {
                titleView.text = builder
            }
        }
    }

    private fun bindTitles(asset: ShortAsset, episode: ShortAsset?) {
        title.text = resolveTitle(asset, episode)
        updateSubtitle(asset, episode)
    }

    private fun setBackIconListener(controlItemsCallback: ControlItemsCallback) {
        backIcon.setOnClickListener {
            controlItemsCallback.onBack()
        }
    }

    private fun setPIPIconListener(controlItemsCallback: ControlItemsCallback) {
        // Picture-in-picture needs API 26 (O); older devices always hide the icon, and the flavor
        // setting decides visibility on newer ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipIcon.setOnClickListener {
                controlItemsCallback.onPip()
            }
            pipIcon.isVisible = FlavorUtils.isPipAllowed(context, flavorConstants)
        } else {
            pipIcon.isVisible = false
        }
    }

    private fun setupListeners(controlItemsCallback: ControlItemsCallback) {
        setBackIconListener(controlItemsCallback)
        setPIPIconListener(controlItemsCallback)
    }

    private fun setCastConnectionIcon(icon: String) {
        castItem?.icon = IconFactory.create(context, icon)
    }

    fun setFavIcon(isFav: Boolean) {
        favItem?.let {
            // The isFav flag picks both the glyph and the tint colour.
            val drawable = IconFactory.create(context, if (isFav) "e917" else "e916")
            IconFactory.applyTint(drawable, ThemeUtils.colorFor(context, isFav), TintMode.SRC_IN)
            it.icon = drawable
        }
    }

    private fun setQualityIcon(isOfflineContent: Boolean) {
        qualityItem?.isVisible = false
    }

    private fun updateFavItem(shouldShowFavIcon: Boolean, isFav: Boolean) {
        setFavIcon(isFav)
        favItem?.run {
            // Changing visibility changes how many items are visible, so the icon and overflow
            // split is recomputed.
            isVisible = shouldShowFavIcon
            updateOverflowActions()
        }
    }

    /**
     * Offline content always hides the bookmark action, but its icon is still updated from
     * hasBookmark.
     */
    fun updateBookmarkItem(hasBookmark: Boolean, isOfflineContent: Boolean) {
        bookmarkItem?.run {
            isVisible = !isOfflineContent
            val drawable = IconFactory.create(context, if (hasBookmark) "e96c" else "e96b")
            IconFactory.applyTint(drawable, ThemeUtils.colorFor(context, hasBookmark), TintMode.SRC_IN)
            icon = drawable
        }
    }

    private fun updateMenuItems(hasBookmark: Boolean, isOfflineContent: Boolean, shouldShowFavIcon: Boolean, isFav: Boolean) {
        updateBookmarkItem(hasBookmark, isOfflineContent)
        setQualityIcon(isOfflineContent)
        updateFavItem(shouldShowFavIcon, isFav)
    }

    /**
     * The model is kept so that a later setupMenu can decide fav visibility. Downloaded assets
     * count as offline content, and only channels show the favourite item.
     */
    fun bindData(playerDataModel: PlayerDataModel) {
        this.playerDataModel = playerDataModel
        bindTitles(playerDataModel.asset, playerDataModel.episode)
        updateMenuItems(playerDataModel.hasBookmark, playerDataModel.asset is DownloadAsset, playerDataModel.asset is ShortChannel, playerDataModel.isFav)
    }

    fun setCastItemVisible(shouldShow: Boolean) {
        isCastItemVisible = shouldShow
        // When the menu has not been created yet, only the flag is stored, and setupMenu applies
        // it later.
        castItem?.run {
            isVisible = shouldShow
            updateOverflowActions()
        }
    }

    /**
     * The right toolbar is removed from layout while an ad is showing, but the texts become
     * INVISIBLE so they keep their space.
     */
    fun onAdContainerVisibilityChanged(isAdContainerVisible: Boolean) {
        rightToolbar.visibility = if (!isAdContainerVisible) View.VISIBLE else View.GONE
        title.visibility = if (isAdContainerVisible) View.INVISIBLE else View.VISIBLE
        subtitle.visibility = if (isAdContainerVisible) View.INVISIBLE else View.VISIBLE
    }

    fun setControlItemsCallback(controlItemsCallback: ControlItemsCallback) {
        this.controlItemsCallback = controlItemsCallback
        setupListeners(controlItemsCallback)
    }

    /**
     * Item fields are replaced on each call and then reset from the stored cast flag, the
     * arguments and the bound model. Fav stays hidden if bindData has not run yet. A final
     * updateOverflowActions runs once every visibility is set; returning true lets the menu be
     * displayed.
     */
    fun setupMenu(menu: Menu, isOfflineContent: Boolean, hasBookmark: Boolean, isFav: Boolean): Boolean {
        (menu as? MenuBuilder)?.setOptionalIconsVisible(true)
        castItem = menu.findItem(R.id.menu_cast).apply { icon = IconFactory.create(context, "e912") }
        bookmarkItem = menu.findItem(R.id.menu_bookmark).apply {
            icon = IconFactory.create(context, "e96b")
            title = translator.translate("sg.ui.action.bookmark")
        }
        favItem = menu.findItem(R.id.menu_fav).apply {
            icon = IconFactory.create(context, "e916")
            title = translator.translate("sg.ui.channels.favorite")
        }
        qualityItem = menu.findItem(R.id.menu_quality).apply {
            icon = QualityIconFactory.create(context)
            title = translator.translate("sg.ui.player.videoquality")
        }
        overflowItems.run {
            clear()
            addAll(listOf(castItem, bookmarkItem, favItem, qualityItem))
        }
        setCastItemVisible(isCastItemVisible)
        updateBookmarkItem(hasBookmark, isOfflineContent)
        updateFavItem(shouldShowFavIcon = playerDataModel?.asset is ShortChannel, isFav)
        setQualityIcon(isOfflineContent)
        updateOverflowActions()

        return true
    }

    /**
     * Returns false for the quality item and any unknown id, so the caller can handle those
     * itself.
     */
    fun handleMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_fav -> {
                controlItemsCallback?.onFav()
            }
            R.id.menu_bookmark -> {
                controlItemsCallback?.onBookmark()
            }
            R.id.menu_cast -> {
                controlItemsCallback?.onCast()
            }
            else -> return false
        }
        return true
    }

    /**
     * The helper reports an icon name through the listener set in init, which updates the cast
     * item.
     */
    fun setCastIcon(castState: CastState) {
        castIconHelper.update(castState)
    }

    fun updateQualityIcon(level: Int, size: Int) {
        qualityItem?.icon = QualityIconFactory.createLevel(context, level, size)
    }

    init {
        // Injection has to happen before anything reads translator or flavorConstants, which later
        // calls such as setupMenu and setControlItemsCallback do.
        ExApplication.getAppComponent().inject(this)
        inflate(context, R.layout.player_toolbar, this)
        title = findViewById(R.id.title)!!
        subtitle = findViewById(R.id.subtitle)!!
        backIcon = findViewById(R.id.back_icon)!!
        pipIcon = findViewById(R.id.pip_icon)!!
        leftIcons = findViewById(R.id.left_icons)!!
        rightToolbar = findViewById(R.id.right_toolbar)!!
        // No null check here, unlike the required views above, because this view is optional.
        guideline = findViewById(R.id.guideline)

        waitForLayout()

        toolbar.overflowIcon = IconFactory.create(context, "e91c")
        // A null icon name from the helper falls back to a default glyph.
        castIconHelper.listener = { iconNameIdentifier ->
            setCastConnectionIcon(iconNameIdentifier ?: "e92b")
        }
    }
}
