/*
 * Fetches regions for filtering by forwarding the parameter map to its repository and exposing the
 * repository's observable region array through data on each read.
 */
package com.nortatra.uwanjani.viewModels.admin

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.admin.FilterRegionRepository
import com.nortatra.uwanjani.structures.SabianRegion

class FilterRegionViewModel(app:Application):AndroidViewModel(app) {
    private val repo = FilterRegionRepository(app)
    val data:StateLiveData<Array<SabianRegion>> get() = repo.data
    fun get(params:HashMap<String,String>){
        repo.get(params)
    }
}
