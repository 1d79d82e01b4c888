/*
 * Draws a row of bars that step up in height from left to right, like a signal meter, filling the
 * first level bars with the primary colour and the rest with the icon colour. updateBars sets the
 * lit count and the bar count and requests a new layout. onMeasure then derives the bar width and
 * corner radius that onDraw reads, so drawing depends on a measure pass having run first.
 */
package app.norvator.tv.norvator.playback

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import nl.streamgroup.skylinkcz.R

class BarSignalIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @StyleRes defStyleRes: Int = 0
) :
    View(context, attrs, defStyleRes) {

    // desired default width for bar
    private var barDefWidth = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorBarDefWidth).toFloat()

    private val barRect = RectF()
    private val defaultHeight: Int = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorDesiredHeight)
    private var barWidth: Float = 0f
    private var barSpacing = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorSpacing)

    /**
     * Bars whose index is below this value are drawn with activePaint, counting from the left.
     */
    var level = 3
    private var barCount = 5

    private val activePaint = Paint().also {
        it.isAntiAlias = true
        it.color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    private val inactivePaint = Paint(activePaint).also {
        it.color = ContextCompat.getColor(context, R.color.playerTextIconsColor)
    }

    private val barPath = Path()
    /**
     * Corner radii as four x/y pairs in the order top-left, top-right, bottom-right, bottom-left;
     * onMeasure fills only the first four entries, so only the top corners are rounded.
     */
    private val radii = FloatArray(8)

    private fun measureDimension(desiredSize: Int, measureSpec: Int): Int {
        var result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        result = when (specMode) {
            MeasureSpec.EXACTLY -> {
                specSize
            }
            MeasureSpec.AT_MOST -> {
                desiredSize.coerceAtMost(specSize)
            }
            else -> {
                desiredSize
            }
        }
        return result
    }

    private fun setBarCount(value: Int) {
        barCount = value
        requestLayout()
    }

    fun updateBars(level: Int, size: Int) {
        // The incoming level is shifted by one, so level 2 with size 5 lights bars 0, 1 and 2 of
        // five.
        this.level = level + 1
        setBarCount(size)
    }

    @SuppressLint("NewApi")
    override fun onDraw(canvas: Canvas) {
        for (barIndex in 0 until barCount) {
            val left = (paddingLeft + barSpacing * barIndex).toFloat() + barIndex * barWidth
            val right = left + barWidth
            // Integer division: with a content height of 50 and five bars each step is 10, so bar
            // 0 spans 40..50 and bar 4 spans 0..50.
            val barHeight = (height - (paddingBottom + paddingTop)) / barCount
            val bottom = height.toFloat() - paddingBottom
            val top = bottom - (barIndex + 1) * barHeight
            barPath.reset()
            barRect.set(left, top, right, bottom)
            // The overload of addRoundRect that takes a radii array needs API 21; older versions
            // fall back to square corners.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                barPath.addRoundRect(left, top, right, bottom, radii, Path.Direction.CCW)
            } else {
                barPath.addRoundRect(barRect, 0f, 0f, Path.Direction.CCW)
            }
            val paint = if (barIndex < level) activePaint else inactivePaint
            canvas.drawPath(barPath, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = barCount * barDefWidth + barSpacing * (barCount - 1) + paddingLeft + paddingRight
        val desiredHeight = defaultHeight + (paddingTop + paddingBottom)

        val width: Int = measureDimension(desiredWidth.toInt(), widthMeasureSpec)
        val height: Int = measureDimension(desiredHeight, heightMeasureSpec)
        val wanted = width - (paddingRight + paddingLeft)
        // For a width of 100 with no padding, spacing 5 and five bars, this gives (100 - 25) / 5 =
        // 15 pixels per bar.
        barWidth = (wanted - barSpacing * barCount) / barCount.toFloat()

        // Half the bar width turns each top into a semicircle.
        val radius = barWidth / 2
        radii[0] = radius
        radii[1] = radius
        radii[2] = radius
        radii[3] = radius

        this.setMeasuredDimension(width, height)
    }
}
