/*
 * Forwards outlet post and update calls to one OutletRepository and exposes its StateLiveData of
 * SabianOutlet; the class is open for subclassing.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.OutletRepository
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.IResponseAction

import java.util.HashMap

open class OutletViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = OutletRepository(app)

    fun getData(): StateLiveData<SabianOutlet> = repo.data

    /**
     * actions defaults to null, so callers with no IResponseAction entries can leave it out.
     */
    fun post(
        outlet: SabianOutlet,
        params: HashMap<String, String>,
        actions: HashMap<String, IResponseAction>? = null
    ) = repo.post(outlet, params, actions)

    /**
     * Accepts any read-only Map for params, where post requires a HashMap.
     */
    fun update(
        outlet: SabianOutlet,
        params: Map<String, String>,
        actions: HashMap<String, IResponseAction>? = null
    ) = repo.update(outlet, params, actions)
}
