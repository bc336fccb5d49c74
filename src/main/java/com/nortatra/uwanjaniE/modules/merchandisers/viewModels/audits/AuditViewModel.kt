/*
 * Thin view model for posting an outlet audit: it builds an AuditRepository from the application
 * at construction, exposes that repository's data as the state the UI observes, and passes each
 * post straight through to it.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.AuditModel
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjaniE.modules.merchandisers.repositories.AuditRepository

class AuditViewModel(app: Application) : AndroidViewModel(app) {
    private var repository: AuditRepository

    init {
        repository = AuditRepository(app)
    }

    fun getData(): StateLiveData<AuditModel> {
        return repository.data
    }

    fun post(outlet: SabianOutlet, stock: AuditModel, params: HashMap<String, String>) {
        repository.post(outlet, stock, params)
    }
}
