/*
 * A LinearLayout that inflates a data-bound title block for a details screen and offers setters
 * for its pre-title, title, subtitle, description, genres, promo label, owner logo, prices and
 * more-information link. Most text setters go through updateTextView, which applies text and color
 * and hides the view when the text is empty, so passing an empty string clears a row. The optional
 * rows start hidden after inflation and appear only once a setter gives them content. clearContent
 * blanks the texts and hides the labels so the view can be filled again for another item, and it
 * resets the same binding variable that setPrices turns on.
 */
package app.norvator.tv.norvator.details2.views

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.databinding.DetailsTitleContainerViewBinding
import app.norvator.tv.norvator.details2.MoreInformationActivity
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import nl.streamgroup.skylinkcz.R
import tv.norvator.norvator_components.VectorIconSpan

class TitleContainerViewImp : LinearLayout, DetailsTitleView {

    /**
     * Created by every constructor through initViews, so it is ready before any setter runs.
     */
    lateinit var binding: DetailsTitleContainerViewBinding

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context) {
        // attachToRoot is true, so the inflated layout becomes the children of this LinearLayout.
        binding = DetailsTitleContainerViewBinding.inflate(LayoutInflater.from(context), this, true)


        binding.subtitle.visibility = View.GONE
        binding.preTitle.visibility = View.GONE
        binding.description.visibility = View.GONE
        binding.genreLabel.visibility = View.GONE
        binding.genreText.visibility = View.GONE

        // Applies the binding at once rather than on the next frame, so the view's first layout
        // does not use stale values.
        binding.executePendingBindings()
    }

    override fun setOwnerLogo(urlLogo: String) {
        binding.setUrlLogo(urlLogo)
    }

    override fun setPromoLabel(promoLabel: Int) {
        // A zero resource id means no label, and the label keeps whatever visibility it already
        // had.
        if (promoLabel == 0) {
            return
        }
        var str = resources.getString(promoLabel)
        str = str.toLowerCase();
        // Lowercases the whole string and then capitalizes only its first letter, so "SPECIAL
        // OFFER" becomes "Special offer".
        str = StringBuilder().append(str.substring(0, 1).toUpperCase()).append(str.substring(1)).toString();
        binding.promoLabel.visibility = View.VISIBLE
        binding.promoLabel.setText(str)
    }

    override fun setPreTitle(preTitle: String, preTitleColor: Int) {
        updateTextView(binding.preTitle, preTitle, preTitleColor)
    }

    override fun setTitle(title: String, titleColor: Int, titleIcon: Int) {

        // A zero icon id gives plain text; any other id is drawn as an icon after the title.
        if (titleIcon == 0) {
            updateTextView(binding.title, title, titleColor)
        } else {
            setTitleWithIcon(title, titleColor, titleIcon)
        }
    }

    override fun setSubtitle(subtitle: String, subtitleColor: Int) {
        updateTextView(binding.subtitle, subtitle, subtitleColor)

    }

    override fun setDescription(description: String, descriptionColor: Int, descriptionIcon: Int) {
        updateTextView(binding.description, description, descriptionColor)
    }

    override fun setMoreInformation(extras: Bundle, moreInfoColor: Int) {
        updateTextView(binding.moreInformationTextView, resources.getString(R.string.more_information), moreInfoColor)

        // The extras are copied into the intent now, and every click launches that same intent.
        val intent = Intent(context, MoreInformationActivity::class.java)
        intent.putExtras(extras)

        binding.setMoreInformationClickListener(View.OnClickListener {
            ExApplication.getDataProvider().getTracker().trackMoreInformationClick(null, null)
            context.startActivity(intent) }
        )
    }

    override fun clearContent(){
        binding.description.text = ""
        binding.preTitle.text = ""
        binding.subtitle.text = ""
        binding.title.text = ""

        binding.genreText.text = ""
        // INVISIBLE rather than GONE keeps the genre label's space in the layout.
        binding.genreLabel.visibility = View.INVISIBLE
        binding.promoLabel.visibility = View.GONE
        binding.setUrlLogo("")
        // binding variable 52 stays set only while prices are shown
        binding.setVariable(52, false)

    }

    override fun setGenres(genres: String, color: Int) {
        // Empty genres leave both genre views as they were.
        if(TextUtils.isEmpty(genres)){
            return
        }

        updateTextView(binding.genreLabel, resources.getString(R.string.genres), color)
        updateTextView(binding.genreText, genres, color)
    }

    override fun setPrices(vodPrice: Int, salePrice: Int) {
        binding.setVariable(52, true)
        binding.normalPrice.text = UViewVod.getPriceString(context, vodPrice)
        binding.promoPrice.text = UViewVod.getPriceString(context, salePrice)
        // OR adds the strike-through while keeping the text's other paint flags.
        binding.normalPrice.paintFlags = binding.normalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    private fun updateTextView(textView: TextView, text: String, color: Int) {
        textView.text = text
        textView.setTextColor(color)
        // The view is shown only when the text is non-empty.
        textView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun setTitleWithIcon(title: String, titleColor: Int, titleIcon: Int) {
        // Three spaces are added after the title; the icon span covers the middle one, so "Movie"
        // becomes length 8 with the span on index 6 to 7, leaving a space on each side of the
        // icon.
        val titleAppend = "$title   "
        val titleSpan = SpannableString(titleAppend)
        val drawable = VectorDrawableCompat.create(resources, titleIcon, null)
        // Bounds must be set before the drawable goes into the span; the intrinsic size draws it
        // at its natural dimensions.
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        titleSpan.setSpan(VectorIconSpan(drawable), titleAppend.length - 2, titleAppend.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.title.text = titleSpan
        binding.title.setTextColor(titleColor)
    }

}
