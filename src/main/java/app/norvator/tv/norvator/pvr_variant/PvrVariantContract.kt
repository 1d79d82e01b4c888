/*
 * The presenter reads and changes the recorder variant, and asks the view to redraw its list
 * through refreshList.
 */
package app.norvator.tv.norvator.pvr_variant

import app.norvator.tv.norvator.pvr.PvrVariant

interface PvrVariantContract {
    interface PvrVariantView {
        fun refreshList()
    }

    interface PvrVariantPresenter {
        fun getPvrVariant(): PvrVariant
        fun variants(): List<PvrVariant>
        fun selectPvrVariant(variant: PvrVariant)
    }
}
