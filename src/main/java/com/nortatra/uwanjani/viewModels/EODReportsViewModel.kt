/*
 * Forwards report calls to an EODReportsRepository, exposing its state through getData.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.EODReportsRepository
import com.nortatra.uwanjani.structures.SabianEODReport

import java.util.HashMap

class EODReportsViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Declared var; both methods read it at call time, so a replacement takes effect on their next
     * call.
     */
    private var repo: EODReportsRepository = EODReportsRepository(app)

    fun getData(): StateLiveData<SabianEODReport> = repo.data

    fun post(report: SabianEODReport, params: HashMap<String, String>) = repo.post(report, params)
}
