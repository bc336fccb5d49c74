/*
 * A thin view model that exposes a sales report repository's history LiveData and forwards load
 * parameters to it.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesReportRepository
import java.util.HashMap

open class SalesReportsViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Built during construction through an open method, so an override runs before the subclass's
     * own fields are initialized.
     */
    private var repository = getRepository(app)

    protected open fun getRepository(app: Application): SalesReportRepository{
        return SalesReportRepository(app)
    }

    val data: StateLiveData<SalesHistory>
        get() = repository.data

    /**
     * Called as viewModel[params]; results arrive through data, not a return value.
     */
    operator fun get(params: HashMap<String, String>) {
        repository.load(params)
    }
}
