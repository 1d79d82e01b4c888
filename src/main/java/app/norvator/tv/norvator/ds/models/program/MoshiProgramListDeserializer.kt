/*
 * Reads a list of programs that may be wrapped in any number of nested arrays; for example, [[p1,
 * p2]] gives two programs.
 */
package app.norvator.tv.norvator.ds.models.program

import app.norvator.tv.norvator.model.program.Program
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

class MoshiProgramListDeserializer {

  @FromJson
  fun fromJson(jsonReader: JsonReader, programAdapter: JsonAdapter<Program>): List<Program> {
    val programs = ArrayList<Program>()

    openArrays(jsonReader)

    while (jsonReader.hasNext()) {
      // A JSON null element becomes an empty Program.
      val program = programAdapter.fromJson(jsonReader) ?: Program()
      programs.add(program)
    }

    // Closes every array that ends here, which matches the ones opened above when the nesting is
    // symmetric.
    closeArrays(jsonReader)

    return programs
  }

  private fun closeArrays(jsonReader: JsonReader) {
    while (jsonReader.peek() === JsonReader.Token.END_ARRAY)
      jsonReader.endArray()
  }

  private fun openArrays(jsonReader: JsonReader) {
    while (jsonReader.peek() === JsonReader.Token.BEGIN_ARRAY)
      jsonReader.beginArray()
  }
}
