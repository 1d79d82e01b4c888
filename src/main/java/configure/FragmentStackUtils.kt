package configure

import androidx.fragment.app.FragmentManager

object FragmentStackUtils {
    /** True when at most the first screen is on the back stack. */
    fun isAtRoot(fragmentManager: FragmentManager): Boolean = fragmentManager.backStackEntryCount <= 1
}
