/*
 * Holds an AuditRepository for the screen and passes audit data through it: getData exposes the
 * repository's live state and post forwards an audit with its parameters.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.AuditRepository
import com.nortatra.uwanjani.structures.SabianAudit

import java.util.HashMap

class AuditViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = AuditRepository(app)

    fun getData(): StateLiveData<SabianAudit> = repo.data

    fun post(audit: SabianAudit, params: HashMap<String, String>) = repo.post(audit, params)
}
