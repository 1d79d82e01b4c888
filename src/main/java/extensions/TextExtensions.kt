package extensions

import android.view.View
import android.widget.TextView

/** Sets the text, hiding the view when there is none. */
fun TextView.setTextValue(value: CharSequence?) {
    text = value
    visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
}
