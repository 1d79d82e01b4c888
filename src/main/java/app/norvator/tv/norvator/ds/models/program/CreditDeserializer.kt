/*
 * Turns a credit JSON object into a Credit: Gson fills the plain fields, then the numeric role
 * under key r becomes an occupation.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Credit
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class CreditDeserializer : JsonDeserializer<Credit> {

  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Credit {
    val jsonObject = json.asJsonObject
    // A fresh Gson is used instead of the context, so this deserializer is not entered again for
    // the same object.
    val gson = Gson()
    val credit = gson.fromJson(jsonObject, Credit::class.java)
    if (jsonObject.has("r")) {
      val roleField = jsonObject.get("r")
      // Codes 1 to 6 pick a role; for example, 3 gives PRODUCER. Any other integer, 0 included,
      // falls back to ACTOR.
      val occupation = when (roleField.asInt) {
        1 -> Credit.Occupation.DIRECTOR
        2 -> Credit.Occupation.SCRIPTWRITER
        3 -> Credit.Occupation.PRODUCER
        4 -> Credit.Occupation.PRESENTER
        5 -> Credit.Occupation.GUEST
        6 -> Credit.Occupation.COMMENTATOR
        else -> Credit.Occupation.ACTOR
      }
      credit.occupation = occupation
    }
    return credit
  }
}
