package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.ResetPasswordRepository
import com.nortatra.uwanjani.utilities.network.IResponseAction

/**
 * ViewModel for user password reset
 */
class ResetPasswordViewModel(app: Application): AndroidViewModel(app) {
    /**
     * Created once per ViewModel instance, so it lives as long as this ViewModel does.
     */
    private val repository = ResetPasswordRepository(app)

    /**
     * LiveData
     */
    fun getData(): StateLiveData<String> {
        return repository.data
    }
    /**
     * Posts the password reset request
     * @param [params] Post parameters
     * @param [actions] Dictionary of extra actions received from the api
     */
    fun post(params: HashMap<String,String>,
                         actions: HashMap<String, IResponseAction>? = null) {
        // actions may be null, its default, and is passed on unchanged with params.
        repository.post(params, actions)
    }
}
