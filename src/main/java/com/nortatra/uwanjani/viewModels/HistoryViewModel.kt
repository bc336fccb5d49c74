/*
 * Reads history through one HistoryRepository per view model: get passes query parameters to it
 * and getData returns its StateLiveData of History.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.history.structures.History
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.HistoryRepository

import java.util.HashMap

class HistoryViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = HistoryRepository(app)

    fun getData(): StateLiveData<History> = repo.data

    fun get(params: HashMap<String, String>) = repo.get(params)
}
