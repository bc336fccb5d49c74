/*
 * Passes attendance posts from the UI to the region attendance repository and exposes that
 * repository's state LiveData. A caller observes getData to receive the outcome of post, because
 * post itself returns nothing.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.RegionAttendanceRepository
import com.nortatra.uwanjani.structures.SabianRegionAttendance

class RegionAttendanceViewModel(app: Application): AndroidViewModel(app) {
    //region properties
    /**
     * Region attendance repository
     */
    private val repo = RegionAttendanceRepository(app)
    //endregion

    fun getData(): StateLiveData<SabianRegionAttendance> {
        return repo.data
    }

    fun post(attendance: SabianRegionAttendance, params: HashMap<String,String>) {
        repo.post(attendance, params)
    }
}
