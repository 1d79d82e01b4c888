package app.norvator.tv.norvator.model.tvapi

/** The image sizes the image server can scale an asset's image to (its "size" parameter). */
enum class AssetImageSize(val param: String) { SMALL("s"), MEDIUM("m"), LARGE("l") }

/**
 * The image of [type] (else the first image) at [size]: its URL with the image server's size parameter.
 * Null when the asset has no image.
 */
fun List<AssetImage>.getImageAndPickQuality(type: AssetImageType, size: AssetImageSize): AssetImage? {
    val image = firstOrNull { it.type == type && it.url.isNotBlank() } ?: firstOrNull { it.url.isNotBlank() } ?: return null
    return image.copy(url = image.url + (if (image.url.contains('?')) "&" else "?") + "size=" + size.param)
}
