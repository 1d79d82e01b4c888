package tv.norvator.norvator_components

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** An icon inside text, drawn centred on the text line (the drawable must have its bounds set). */
class VectorIconSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val icon = drawable
        canvas.save()
        canvas.translate(x, top + ((bottom - top) - icon.bounds.height()) / 2f)
        icon.draw(canvas)
        canvas.restore()
    }
}
