/*
 * Wraps a CompositeDisposable so a screen can collect its subscriptions and end them all at once.
 */
package disposables

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Subscriptions of a screen, disposed together. */
class DisposableGroup {
    private val group = CompositeDisposable()

    fun add(disposable: Disposable) {
        group.add(disposable)
    }

    /**
     * Unlike clear, dispose makes the group dispose anything added afterwards at once.
     */
    fun dispose() = group.dispose()
}
