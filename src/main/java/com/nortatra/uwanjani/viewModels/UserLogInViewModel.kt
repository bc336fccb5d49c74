package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.UserLogInRepository
import com.nortatra.uwanjani.structures.SabianUser
import com.nortatra.uwanjani.utilities.network.IResponseAction

/**
 * User log in viewModel
 */
class UserLogInViewModel(app: Application): AndroidViewModel(app) {
    //region properties
    /**
     * User log in repository
     */
    private val repository = UserLogInRepository(app)
    //endregion

    /**
     * LiveData
     */
    fun getData(): StateLiveData<SabianUser> {
        // Hands out the repository's LiveData itself rather than a copy held here.
        return repository.data
    }

    /**
     * Attempts to log in to the account
     */
    fun post(params: HashMap<String,String>,
             actions: HashMap<String, IResponseAction>? = null) {
        // actions defaults to null and goes to the repository unchanged with params.
        repository.post(params, actions)
    }

}
