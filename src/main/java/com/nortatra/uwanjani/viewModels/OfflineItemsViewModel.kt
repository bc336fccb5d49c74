/*
 * Exposes offline status from an OfflineItemsRepository: get takes no parameters and calls the
 * repository's load, while getData returns its StateLiveData of OfflineStatusData.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.OfflineItemsRepository
import com.nortatra.uwanjani.structures.offline.OfflineStatusData

class OfflineItemsViewModel(app: Application) : AndroidViewModel(app) {
    private var repository: OfflineItemsRepository = OfflineItemsRepository(app)

    fun getData(): StateLiveData<OfflineStatusData> = repository.data

    fun get() = repository.load()
}
