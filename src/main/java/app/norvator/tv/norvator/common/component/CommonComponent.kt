package app.norvator.tv.norvator.common.component

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.norvator.tv.norvator.ds.providers.DataProvider

/** Makes the app's view models, handing the DataProvider to those that take it. */
class CommonComponent(private val dataProvider: DataProvider) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(DataProvider::class.java)) }
            ?.let { modelClass.cast(it.newInstance(dataProvider)) }
            ?: modelClass.getConstructor().newInstance()
}
