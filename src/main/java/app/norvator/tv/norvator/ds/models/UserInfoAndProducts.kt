/*
 * Holds a user's info and product list, and at construction turns the user flags and the products
 * into the two strings userData and productData.
 */
package app.norvator.tv.norvator.ds.models

import app.norvator.tv.norvator.model.Product
import app.norvator.tv.norvator.model.UserInfo
import app.norvator.tv.norvator.util.data.toFlagsString
import app.norvator.tv.norvator.util.data.toProductsString

data class UserInfoAndProducts(private val userInfo: UserInfo, private val products: List<Product>) {
    val userData: String = userInfo.flags.toFlagsString()
    val productData: String = products.toProductsString()
}
