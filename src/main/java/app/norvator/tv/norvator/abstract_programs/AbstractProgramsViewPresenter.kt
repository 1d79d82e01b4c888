package app.norvator.tv.norvator.abstract_programs

/** The presenter of a programme grid ([AbstractProgramsView]) of items [T]: [start] loads them into the grid. */
abstract class AbstractProgramsViewPresenter<T> {
    abstract fun start()
}
