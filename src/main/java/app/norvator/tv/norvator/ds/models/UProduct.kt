package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.Product

object UProduct {
    /** A product's offers are a bit mask of offer numbers. */
    @JvmStatic
    fun containsOffer(product: Product, offer: Long): Boolean = offer in 0..63 && (product.offers shr offer.toInt()) and 1L == 1L
}
