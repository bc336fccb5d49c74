/*
 * Forwards attendance posting to an OutletAttendanceRepository and exposes its StateLiveData of
 * SabianAttendance through getData.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.OutletAttendanceRepository
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianOutlet

import java.util.HashMap

class OutletAttendanceViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = OutletAttendanceRepository(app)

    fun getData(): StateLiveData<SabianAttendance> = repo.data

    /**
     * The outlet travels with the attendance record, and both are non-null, so callers must have
     * each before posting; parameters pass unchanged.
     */
    fun post(attendance: SabianAttendance, outlet: SabianOutlet, params: HashMap<String, String>) =
        repo.post(attendance, outlet, params)
}
