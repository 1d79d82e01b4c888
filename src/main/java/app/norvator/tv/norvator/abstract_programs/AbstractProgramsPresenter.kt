package app.norvator.tv.norvator.abstract_programs

/** The presenter of a programmes overview screen: [start] loads what the screen lists. */
interface AbstractProgramsPresenter {
    fun start()
}
