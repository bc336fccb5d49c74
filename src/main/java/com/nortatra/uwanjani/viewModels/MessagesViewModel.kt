/*
 * Forwards message calls to one MessagesRepository: get passes query parameters, post passes a
 * SabianMessage with parameters, and getData returns the repository's StateLiveData of
 * MessageData.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.MessagesRepository
import com.nortatra.uwanjani.structures.MessageData
import com.nortatra.uwanjani.structures.SabianMessage

import java.util.HashMap

class MessagesViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = MessagesRepository(app)

    /**
     * Typed MessageData, unlike post's SabianMessage argument.
     */
    fun getData(): StateLiveData<MessageData> = repo.data

    fun get(params: HashMap<String, String>) = repo.get(params)

    fun post(message: SabianMessage, params: HashMap<String, String>) = repo.post(message, params)
}
