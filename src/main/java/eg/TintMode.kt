package eg

import android.graphics.PorterDuff

/** How a tint colour is laid over an icon (IconFactory.applyTint). */
enum class TintMode(val mode: PorterDuff.Mode) {
    SRC_IN(PorterDuff.Mode.SRC_IN),
    SRC_ATOP(PorterDuff.Mode.SRC_ATOP),
    MULTIPLY(PorterDuff.Mode.MULTIPLY)
}
