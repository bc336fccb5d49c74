/*
 * Loads a SabianHistory result by passing the request parameter map to its repository and exposing
 * the repository's observable state through data on each read.
 */
package com.nortatra.uwanjani.viewModels.admin

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.admin.AdminSingleRepository
import com.nortatra.uwanjani.structures.SabianHistory

class AdminSingleViewModel(app:Application):AndroidViewModel(app) {
    private val repo = AdminSingleRepository(app)
    val data:StateLiveData<SabianHistory> get() = repo.data
    fun get(params:HashMap<String,String>){
        repo.get(params)
    }
}
