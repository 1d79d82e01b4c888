package app.norvator.tv.norvator.util.data

import app.norvator.tv.norvator.model.Product

/** The set bits of a user flag word, as their indices joined by ',' ("0,3,5"). */
fun Long.toFlagsString(): String = (0 until 64).filter { this and (1L shl it) != 0L }.joinToString(",")

/** The products the user owns, as their ids joined by ','. */
fun List<Product>.toProductsString(): String = filter { it.owned }.joinToString(",") { it.id }
