package app.norvator.tv.norvator.model.vod

import java.io.Serializable

/** The rent offer shown on a detail page. */
class RentModel : Serializable

/** The main action button shown on a detail page. */
class ButtonModel : Serializable
