/*
 * Declares draft survey handling for merchandisers: a live list of drafts, an optional binding to
 * a view model that shows prompts, and a way to clear drafts.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.ProductSurveyRepository
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

interface IMerchandiserDraftsViewModel {
    val draftsRepository: ProductSurveyRepository
    /**
     * The default getter reads draftsRepository.data on each access, so implementers only need to
     * supply the repository.
     */
    val drafts: StateLiveData<List<Survey>> get() = draftsRepository.data

    /**
     * Binds the view model used to show draft prompts
     */
    fun initDrafts(viewModel: SabianViewModel) {}

    fun clearDrafts(onlyForCurrentOutlet: Boolean = false)
}
