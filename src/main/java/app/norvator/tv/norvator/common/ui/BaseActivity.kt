package app.norvator.tv.norvator.common.ui

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/** Base of the MVP screens: their Rx work is disposed of with the screen. */
abstract class BaseActivity : AppCompatActivity() {

    val onDestroyDisposables = CompositeDisposable()

    override fun onDestroy() {
        onDestroyDisposables.clear()
        super.onDestroy()
    }
}
