/*
 * A Moshi adapter that reads a credit as a generic map, lets the delegate adapter fill the fields,
 * then sets the occupation from the numeric r entry.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Credit
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class MoshiCreditDeserializer {
  @FromJson
  fun fromJson(jsonReader: JsonReader, creditsAdapter: JsonAdapter<Credit>): Credit? {
    val creditsMap = jsonReader.readJsonValue() as MutableMap<String, Any?>
    val credit = creditsAdapter.fromJsonValue(creditsMap)
    if (creditsMap.containsKey(ROLE_KEY)) {
      val roleField = creditsMap[ROLE_KEY]
      // Moshi reads numbers as Double, so 2.0 truncates to 2 and gives SCRIPTWRITER. Here 0 is
      // DIRECTOR, and a missing, non-numeric or unknown value gives ACTOR.
      credit?.occupation = when ((roleField as? Number)?.toInt()) {
        0 -> Credit.Occupation.DIRECTOR
        1 -> Credit.Occupation.ACTOR
        2 -> Credit.Occupation.SCRIPTWRITER
        3 -> Credit.Occupation.PRODUCER
        4 -> Credit.Occupation.PRESENTER
        5 -> Credit.Occupation.GUEST
        6 -> Credit.Occupation.COMMENTATOR
        else -> Credit.Occupation.ACTOR
      }
    }
    return credit
  }

  companion object {
    const val ROLE_KEY = "r"
  }
}
