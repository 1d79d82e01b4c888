package i

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** A bottom-sheet callback that reports every change of the cast sheet (its state or slide) to [onChange]. */
fun createCastSheetCallback(onChange: (View, Float) -> Unit): BottomSheetBehavior.BottomSheetCallback =
    object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) = onChange(bottomSheet, -1f)
        override fun onSlide(bottomSheet: View, slideOffset: Float) = onChange(bottomSheet, slideOffset)
    }
