/*
 * Holds a title, text and background drawable resource id as one Serializable value.
 */
package app.norvator.tv.norvator.model

import androidx.annotation.DrawableRes

import java.io.Serializable

data class Introduction(val title: String, val text: String, @DrawableRes val background: Int) : Serializable
