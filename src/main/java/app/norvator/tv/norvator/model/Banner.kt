package app.norvator.tv.norvator.model

/** An ad banner: the image to show and the URL opened on click. */
abstract class Banner {
    abstract val imageUrl: String?
    abstract val actionUrl: String?
}
