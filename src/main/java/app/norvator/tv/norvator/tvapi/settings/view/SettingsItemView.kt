/*
 * A settings row that inflates item_rich_settings into itself, looks up its child views once in
 * init, and then offers setters that each fill, show or hide one child. Text setters go through
 * setTextOrHide, and image setters set visibility from whether a drawable, code or URL was given.
 * When built from XML, the styled attributes are read once in init and passed through the same
 * public setters, so XML and code set up a row the same way.
 */
package app.norvator.tv.norvator.tvapi.settings.view

import nl.streamgroup.skylinkcz.R.styleable as StyleableRes

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import icons.createIconDrawable

import nl.streamgroup.skylinkcz.R

import views.loadImage
import views.setTextOrHide

class SettingsItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    private val icon: AppCompatImageView
    private val title: TextView
    private val label: TextView
    private val subtitle: TextView
    private val summary: TextView
    private val summaryIcon: ImageView
    private val chevron: ImageView
    private val badgeSummary: TextView
    private val divider: View
    private val settingsSwitch: SwitchCompat

    init {
        // The layout is attached to this view, so the lookups below search its children, and each
        // !! makes a missing id fail during construction.
        inflate(context, R.layout.item_rich_settings, this)
        icon = findViewById(R.id.icon)!!
        title = findViewById(R.id.title)!!
        label = findViewById(R.id.label)!!
        subtitle = findViewById(R.id.subtitle)!!
        summary = findViewById(R.id.summary)!!
        summaryIcon = findViewById(R.id.summary_icon)!!
        chevron = findViewById(R.id.chevron)!!
        badgeSummary = findViewById(R.id.badge_summary)!!
        divider = findViewById(R.id.divider)!!
        settingsSwitch = findViewById(R.id.settings_switch)!!

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, StyleableRes.SettingsItemView)
            // Indices follow the attribute order of the SettingsItemView styleable
            val iconCode = ta.getString(1)
            setIconCode(iconCode)
            icon.isVisible = iconCode != null
            setTitle(ta.getString(8))
            setLabel(ta.getString(2), null)
            setSubtitle(ta.getString(6))
            setSummary(ta.getString(7))
            setSummaryAsBadge(ta.getString(0))
            // Without these attributes the chevron and divider are shown and the switch is hidden.
            setChevronVisible(ta.getBoolean(3, true))
            setDividerVisible(ta.getBoolean(4, true))
            setSwitchVisible(ta.getBoolean(5, false))
            // Called after every read, since the TypedArray must not be used once recycled.
            ta.recycle()
        }
    }

    /**
     * The inverse of setChevronVisible, so true hides the chevron.
     */
    fun setChevronHidden(shouldHide: Boolean) {
        chevron.isVisible = !shouldHide
    }

    fun setLabel(text: CharSequence?, tint: Int?) {
        label.setTextOrHide(text)
        // A null tint leaves the label's current background tint in place.
        if (tint != null) label.backgroundTintList = ColorStateList.valueOf(tint)
    }

    fun setChevronDrawable(drawable: Drawable?) {
        // A null drawable hides the chevron even if setChevronVisible(true) was called before.
        chevron.isVisible = drawable != null
        chevron.setImageDrawable(drawable)
    }

    fun setChevronVisible(isVisible: Boolean) {
        chevron.isVisible = isVisible
    }

    fun setDividerVisible(isVisible: Boolean) {
        divider.isVisible = isVisible
    }

    fun setIconCode(iconCode: String?) {
        // Null or blank codes skip createIconDrawable, so the icon is hidden whenever no drawable
        // results.
        val drawable = if (iconCode.isNullOrBlank()) null else createIconDrawable(context, iconCode)
        icon.isVisible = drawable != null
        icon.setImageDrawable(drawable)
    }

    /**
     * The listener also fires when setSwitchState changes the checked state, because
     * CompoundButton notifies on programmatic changes.
     */
    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        settingsSwitch.setOnCheckedChangeListener(listener)
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle.setTextOrHide(text)
        requestLayout()
    }

    fun setSummary(text: CharSequence?) {
        summary.setTextOrHide(text)
    }

    fun setSummaryAsBadge(text: CharSequence?) {
        badgeSummary.setTextOrHide(text)
    }

    fun setSummaryIconDrawable(drawable: Drawable?) {
        summaryIcon.isVisible = drawable != null
        summaryIcon.setImageDrawable(drawable)
    }

    fun setSummaryIconUrl(url: String?) {
        // Visibility follows only whether the URL is blank, not whether loading succeeds, and the
        // URL is passed to loadImage even when null.
        summaryIcon.isVisible = !url.isNullOrBlank()
        summaryIcon.loadImage(url)
    }

    fun setSwitchState(state: Boolean) {
        settingsSwitch.isChecked = state
    }

    fun setSwitchVisible(isVisible: Boolean) {
        settingsSwitch.isVisible = isVisible
    }

    fun setTitle(text: CharSequence?) {
        title.setTextOrHide(text)
        requestLayout()
    }
}
