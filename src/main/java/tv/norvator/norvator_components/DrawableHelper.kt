/*
 * Builds drawables from vector resources. One is a state list that shows the checked icon in the
 * checked or activated state. The other is a three-layer drawable whose layer ids are the ones a
 * ProgressBar or RatingBar looks up for background, secondary progress and progress.
 */
package tv.norvator.norvator_components

import android.content.res.Resources
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

/** Drawables built from the app's vector icons. */
object DrawableHelper {

    /**
     * The !! makes a null result from VectorDrawableCompat.create throw here instead of returning
     * a null drawable.
     */
    private fun vector(resources: Resources, @DrawableRes id: Int): Drawable =
        VectorDrawableCompat.create(resources, id, null)!!

    /** [checked] when the view is checked or activated, else [normal]. */
    @JvmStatic
    fun getStateDrawable(resources: Resources, @DrawableRes checked: Int, @DrawableRes normal: Int): Drawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), vector(resources, checked))
            addState(intArrayOf(android.R.attr.state_activated), vector(resources, checked))
            // The empty state set matches every state, so it must come last; StateListDrawable
            // takes the first matching entry, and placed first this entry would hide the checked
            // icons.
            addState(intArrayOf(), vector(resources, normal))
        }

    /** A rating bar's layers: [empty] stars under the [filled] ones clipped to the rating. */
    @JvmStatic
    fun createRatingLayers(resources: Resources, @DrawableRes empty: Int, @DrawableRes filled: Int): LayerDrawable {
        // Each layer gets its own drawable from vector(), so the two clipped layers can sit at
        // different levels; ClipDrawable shows level/10000 of the width from the start, so level
        // 5000 shows the left half of the filled stars.
        val layers = LayerDrawable(arrayOf(
            vector(resources, empty),
            ClipDrawable(vector(resources, filled), Gravity.START, ClipDrawable.HORIZONTAL),
            ClipDrawable(vector(resources, filled), Gravity.START, ClipDrawable.HORIZONTAL)))
        layers.setId(0, android.R.id.background)
        layers.setId(1, android.R.id.secondaryProgress)
        layers.setId(2, android.R.id.progress)
        return layers
    }
}
