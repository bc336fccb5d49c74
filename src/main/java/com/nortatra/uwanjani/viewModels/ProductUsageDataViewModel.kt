/*
 * Forwards product usage queries to a ProductUsageDataRepository and exposes its OnlineSyncData
 * state, the same type MainViewModel exposes.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.ProductUsageDataRepository
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

import java.util.HashMap

/**
 * Extends SabianViewModel, where the other view models here extend AndroidViewModel.
 */
class ProductUsageDataViewModel(app: Application): SabianViewModel(app) {
    private val repo = ProductUsageDataRepository(app)

    fun getData(): StateLiveData<OnlineSyncData> = repo.data

    fun get(params: HashMap<String, String>) = repo.get(params)
}
