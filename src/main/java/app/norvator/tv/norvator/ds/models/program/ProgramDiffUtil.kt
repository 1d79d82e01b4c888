/*
 * Compares program lists by locId for RecyclerView diffs. Also merges newly loaded programs into
 * an existing list without locId duplicates, keeping the list ordered by start time.
 */
package app.norvator.tv.norvator.ds.models.program

import androidx.recyclerview.widget.DiffUtil
import app.norvator.tv.norvator.model.program.Program

class ProgramDiffUtil(
  private val newPrograms: List<Program>,
  private val oldPrograms: List<Program>
) : DiffUtil.Callback() {

  override fun getOldListSize(): Int = oldPrograms.size
  override fun getNewListSize(): Int = newPrograms.size

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val oldProgram = oldPrograms[oldItemPosition]
    val newProgram = newPrograms[newItemPosition]
    return areTheSame(oldProgram, newProgram)
  }

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val oldProgram = oldPrograms[oldItemPosition]
    val newProgram = newPrograms[newItemPosition]
    // Contents match only when Program equality holds, so any changed field marks the row as
    // changed.
    return oldProgram == newProgram
  }

  companion object {

    @JvmStatic
    fun areTheSame(oldProgram: Program?, newProgram: Program?): Boolean {
      if (oldProgram == null || newProgram == null) return false
      return (oldProgram.locId == newProgram.locId)
    }

    @JvmStatic
    fun combineWithoutRepeating(newList: List<Program>, oldList: MutableList<Program?>) {
      // Keeps only new programs whose locId is absent from oldList; duplicates within newList
      // itself are not filtered. oldList is changed in place.
      val newPrograms = ArrayList<Program?>()
      for (newProgram in newList) {
        var noDuplicateFound = true
        for (oldProgram in oldList) {
          if (areTheSame(newProgram, oldProgram)) {
            noDuplicateFound = false
            break
          }
        }
        if (noDuplicateFound) {
          newPrograms.add(newProgram)
        }
      }

      oldList.addAll(newPrograms)
      // Orders by start time difference; for example, 300 against 100 gives 200, so 100 comes
      // first. Any null element in oldList throws here.
      oldList.sortWith(Comparator { o1, o2 -> o1!!.startTime.minus(o2!!.startTime).toInt() })
    }
  }
}
