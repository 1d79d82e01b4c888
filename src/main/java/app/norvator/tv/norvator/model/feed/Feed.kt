/*
 * Plain Serializable holder for a feed's id, name, owner types and flag.
 */
package app.norvator.tv.norvator.model.feed

import java.io.Serializable

class Feed : Serializable {
    var ownerTypes: List<String> = arrayListOf()
    var id: String = ""
    var name: String = ""
    var ownersInThisFeed: String = ""
    var flag: Int = 0
}
