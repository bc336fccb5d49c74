/*
 * Forwards order submission to one OrderRepository: post passes a SabianOrder with request
 * parameters and getData returns the repository's StateLiveData of SabianOrder.
 */
package com.nortatra.uwanjani.viewModels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.OrderRepository
import com.nortatra.uwanjani.structures.SabianOrder

import java.util.HashMap

class OrderViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = OrderRepository(app)

    fun getData(): StateLiveData<SabianOrder> = repo.data

    fun post(order: SabianOrder, params: HashMap<String, String>) = repo.post(order, params)
}
