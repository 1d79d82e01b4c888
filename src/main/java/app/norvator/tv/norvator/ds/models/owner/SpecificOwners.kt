/*
 * Names each special program owner and ties it to the Android market link that opens its app.
 */
package app.norvator.tv.norvator.ds.models.owner

@Suppress("EnumEntryName")
enum class SpecificOwners(val ownerName: String) {
  VOYO("voyo") {
    override val marketUrl = "market://details?id=net.cme.voyo.ro"
  },
  ANTENA("antena") {
    override val marketUrl = "market://details?id=ro.antenaplay.app"
  };
  abstract val marketUrl: String
}
