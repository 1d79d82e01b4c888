package app.norvator.tv.norvator.model

import app.norvator.tv.norvator.model.entitlements.OfferEntitlement
import app.norvator.tv.norvator.model.entitlements.ProductEntitlement

/**
 * Immutable holder for product entitlements, offer entitlements and a community name; each may be
 * null when absent.
 */
data class UserInfoModel(val products: List<ProductEntitlement>?, val offers: List<OfferEntitlement>?, val communityName: String?)
