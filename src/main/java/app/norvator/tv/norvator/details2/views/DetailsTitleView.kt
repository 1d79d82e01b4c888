/*
 * Only the contract: each setter hands the block one part of a title, mostly a text with the
 * colour int to draw it in, and clearContent resets the block; how each part is shown is up to the
 * implementation.
 */
package app.norvator.tv.norvator.details2.views

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** The title block of a details page, filled by the details presenter. */
interface DetailsTitleView {
    fun setOwnerLogo(urlLogo: String)
    fun setPromoLabel(@StringRes promoLabel: Int)
    fun setPreTitle(preTitle: String, preTitleColor: Int)
    fun setTitle(title: String, titleColor: Int, @DrawableRes titleIcon: Int)
    fun setSubtitle(subtitle: String, subtitleColor: Int)
    fun setDescription(description: String, descriptionColor: Int, descriptionIcon: Int)
    fun setMoreInformation(extras: Bundle, moreInfoColor: Int)
    fun clearContent()
    fun setGenres(genres: String, color: Int)
    fun setPrices(vodPrice: Int, salePrice: Int)
}
