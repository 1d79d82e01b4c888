package app.norvator.tv.norvator.pvr_variant

import app.norvator.tv.norvator.ds.providers.DataProvider
import app.norvator.tv.norvator.pvr.PvrVariant

/** Reads and stores the chosen recorder in the DataProvider's config; the list shows the choice again. */
class PvrVariantPresenterImpl(
    private val view: PvrVariantContract.PvrVariantView,
    private val dp: DataProvider
) : PvrVariantContract.PvrVariantPresenter {

    override fun getPvrVariant(): PvrVariant = PvrVariant.of(dp.getConfig().getPvrType())

    override fun variants(): List<PvrVariant> = PvrVariant.values().toList()

    override fun selectPvrVariant(variant: PvrVariant) {
        if (variant == getPvrVariant()) return
        dp.getConfig().setPvrType(variant.type)
        view.refreshList()
    }
}
