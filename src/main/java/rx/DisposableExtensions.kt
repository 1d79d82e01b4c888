/*
 * Lets += add a Disposable to a DisposableGroup by calling its add.
 */
package rx

import disposables.DisposableGroup
import io.reactivex.disposables.Disposable

operator fun DisposableGroup.plusAssign(disposable: Disposable) = add(disposable)
