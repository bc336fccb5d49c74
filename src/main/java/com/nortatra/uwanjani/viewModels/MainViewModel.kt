/*
 * Exposes MainRepository's OnlineSyncData state and offers two get overloads that differ in
 * whether an isOffline flag is passed through to the repository.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.MainRepository
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.utilities.network.IResponseAction

import java.util.HashMap

class MainViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = MainRepository(app)

    fun getData(): StateLiveData<OnlineSyncData> = repo.data

    fun get(
        params: HashMap<String, String>,
        actions: HashMap<String, IResponseAction>? = null,
        isRefresh: Boolean = false
    ) = repo.get(params, actions, isRefresh)

    /**
     * Chosen when a Boolean follows params, as in get(params, true), while get(params) alone picks
     * the first overload because isOffline has no default here; the repository receives isOffline
     * after actions, not before.
     */
    fun get(
        params: HashMap<String, String>,
        isOffline: Boolean,
        actions: HashMap<String, IResponseAction>? = null,
        isRefresh: Boolean = false
    ) = repo.get(params, actions, isOffline, isRefresh)
}
