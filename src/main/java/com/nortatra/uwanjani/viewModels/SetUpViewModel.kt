package com.nortatra.uwanjani.viewModels

import android.app.Application

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SetUpRepository
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SetUpData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

/**
 * repo has a default but can be passed in, so another repository can be supplied.
 */
class SetUpViewModel(app: Application,
                     private val repo: SetUpRepository = SetUpRepository(app)): SabianViewModel(app) {
    @Throws(SabianException::class)
    override fun initViewModelElements() {
        // Base setup runs before the offline component's init; @Throws declares SabianException
        // for Java callers.
        super.initViewModelElements()
        //initialise the offline component
        offline.init()
    }

    override fun initUIElements() {
        // afterInit on the offline component runs only after the base UI setup.
        super.initUIElements()
        //let the offline component finish its initialisation
        offline.afterInit()
    }

    /**
     * SetUp data
     */
    fun getData(): StateLiveData<SetUpData> {
        return repo.data
    }

    /**
     * Attempts to load data after this viewModel has been fully initialized
     */
    fun load() {
        repo.load()
    }



}
