/*
 * Drives a merchandiser audit survey that is tied to a product SKU. It loads surveys for the
 * current survey context, SKU and outlet, then either lets the user pick one or picks one
 * automatically, and posts the chosen survey and its questions to observers. Setup runs
 * initSalesParameters and then onSalesParametersLoad, which ends by calling get(). The repository
 * result is expected back through init(response). Heavy steps run in one coroutine on ioDispatcher
 * while a second coroutine joins it and posts the outcome, so LiveData only changes after the
 * background work has finished.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.repositories.ProductSurveyRepository
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.surveys.models.Survey
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.surveys.models.questions.BaseQuestion
import com.nortatra.uwanjani.surveys.observers.QuestionObserversHandler
import com.nortatra.uwanjani.surveys.utilities.RespondentBuilder
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveySelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.IMerchandiserDraftsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.MerchandiserDraftsViewModelImpl
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.ISurveySkuContextViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.SurveySkuContextViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A single SurveySkuContextViewModelImpl backs both ISalesCustomerViewModel and
 * ISurveySkuContextViewModel, so customer and SKU context state is shared between them. By
 * default, the salesCustomerViewModelImpl argument is only handed into that instance.
 */
open class MerchandiserAuditSurveySkuContextViewModel(
    app: Application,
    protected var surveyRepository: ProductSurveyRepository = ProductSurveyRepository(app),
    draftsViewModelImpl: IMerchandiserDraftsViewModel = MerchandiserDraftsViewModelImpl(app),
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    surveySkuContextViewModel: SurveySkuContextViewModelImpl = SurveySkuContextViewModelImpl(salesCustomerViewModelImpl)
) :
    SalesViewModel(app), ISalesCustomerViewModel by surveySkuContextViewModel,
    ISurveySkuContextViewModel by surveySkuContextViewModel, IMerchandiserDraftsViewModel by draftsViewModelImpl {


    /**
     * Kept across selections so a later init call can reselect the same survey by ID instead of
     * falling back to the first one.
     */
    protected var _selectedSurveyID: Long? = null
    var _survey: Survey? = null
    /**
     * Starting value for init's list decision. Because it is true, the list is hidden only when
     * there is a single survey and automaticallySelectSingleSurveys is not explicitly false.
     */
    protected val _alwaysShowSuvreyList: Boolean = true
    protected val surveyTerm: String
            by lazy {
                terms._surveyTerms
            }

    /**
     * Each read calls clone() again, so two reads give two separate objects. Reading before any
     * survey is selected throws because of the !! operator.
     */
    protected val _copySurvey: Survey
        get() = (_survey!!.clone()) as Survey
    protected var _surveys: List<Survey> = mutableListOf()
    protected var _questions: Array<SurveyQuestion> = arrayOf()
    private var _canSaveDraftsAfterSubmission: Boolean = false

    val survey = ViewModelData<Survey>()
    val surveys = ViewModelData<List<Survey>>()
    val isSingleSurvey = ViewModelData<Boolean>()
    val surveyTitle = ViewModelData<String>()
    val questions = ViewModelData<SurveySelectPayload>()
    val validate = StateLiveData<Survey>()
    val draftValidate = StateLiveData<Survey>()
    val preview = ViewModelData<Survey>()

    val canSaveDraftsAfterSubmission = ViewModelData<Boolean>()

    val surveyData: StateLiveData<List<Survey>>
        get() {
            return surveyRepository.data
        }
    val draftsData: StateLiveData<List<Survey>>
        get() {
            return draftsRepository.data
        }

    /**
     * Rebuilt on every read. Each label is the name plus responsesCount, for example "Shelf check
     * (5 questions)". The Survey is stored as the item value so the click handler can cast it
     * back.
     */
    protected val _surveyOptions: MutableList<SabianListModal.ListItem>
        get() {
            return _surveys.map {
                SabianListModal.ListItem(
                    it.ID,
                    "${it.name} (${it.responsesCount} questions)"
                ).setValue(it)
            }.toMutableList()
        }

    /**
     * The parent setup must run first. The survey context is then read from the bundle and drafts
     * are initialised. The setting falls back to false when no survey settings exist.
     */
    override fun initSalesParameters() {
        super.initSalesParameters()
        initSurveyContext(bundle, this)
        initDrafts(this)
        _canSaveDraftsAfterSubmission = _settings.surveys?.isSaveDraftsAfterSurveySubmissions ?: false
    }

    /**
     * Runs after the context is ready, publishes the draft setting, and starts loading through
     * get().
     */
    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitSurveyContext(this)
        canSaveDraftsAfterSubmission.postValue(_canSaveDraftsAfterSubmission)
        get()
    }

    /**
     * The local vars are written only by the background job and read only after join, so the UI
     * coroutine sees their final values. With an empty list the job returns early and
     * showSurveysList stays true, so an empty list is posted and the selection dialog opens with
     * no options.
     */
    fun init(response: StateData.Response<List<Survey>>) {
        var error: Throwable? = null
        var isSingleSurvey = false
        var selectedSurveyFirstCall: Survey? = null
        var showSurveysList = _alwaysShowSuvreyList

        val job = viewModelScope.launch(ioDispatcher) {
            try {
                // Sorts by responsesCount, highest first, so counts 2, 7, 4 become 7, 4, 2. Null
                // data throws at !!, is caught, and is reported through fatalError.
                _surveys = response.data!!.sortedByDescending { it.responsesCount }

                if (_surveys.isEmpty()) {
                    return@launch
                }

                if (_surveys.size == 1) {
                    isSingleSurvey = true
                }

                //  A single survey skips the list only when the settings allow selecting it automatically
                if (isSingleSurvey && showSurveysList) {
                    showSurveysList = _settings.surveys?.automaticallySelectSingleSurveys == false
                }

                //  When not showing surveys list, pick the previously selected survey or the first one
                if (!showSurveysList) {
                    // If the remembered ID is no longer in the list, the next line falls back to
                    // the first entry, which is the survey with the most responses.
                    selectedSurveyFirstCall = if (_selectedSurveyID != null) {
                        _surveys.firstOrNull { it.ID == _selectedSurveyID }
                    } else null
                    selectedSurveyFirstCall = selectedSurveyFirstCall ?: _surveys.first()
                }
            } catch (ex: Exception) {
                error = ex
            }
        }

        viewModelScope.launch {
            job.join()

            if (error != null) {
                // Only the message of the caught exception is carried into the SabianException.
                fatalError(SabianException(error!!.message))
                return@launch
            }

            // The list is posted even when a survey is picked automatically.
            this@MerchandiserAuditSurveySkuContextViewModel.surveys.postValue(_surveys)

            if (!showSurveysList) {
                this@MerchandiserAuditSurveySkuContextViewModel.isSingleSurvey.postValue(isSingleSurvey)
                if (selectedSurveyFirstCall != null) {
                    // runAsync is true, so setSurvey runs on the IO dispatcher before anything is
                    // posted.
                    selectSurvey(selectedSurveyFirstCall!!, response.isOffline, true)
                } else {
                    postEmptySurvey()
                }
                return@launch
            }

            selectSurvey()
        }
    }

    /**
     * Picking an item triggers an asynchronous selection of that survey.
     */
    fun selectSurvey() {
        listAlert("Select $surveyTerm", _surveyOptions, true, {
            selectSurvey(it.value as Survey, true, true)
        })
    }

    /**
     * With runAsync, setSurvey runs on ioDispatcher and postSurvey runs on uiDispatcher only after
     * that job joins. Otherwise both run on the calling thread in that order.
     */
    protected fun selectSurvey(selectedSurvey: Survey, isOffline: Boolean, runAsync: Boolean = false) {
        if (runAsync) {
            val syncJob = viewModelScope.launch(ioDispatcher) {
                setSurvey(selectedSurvey)
            }
            viewModelScope.launch(uiDispatcher) {
                syncJob.join()
                postSurvey()
            }
            return
        }

        setSurvey(selectedSurvey)
        postSurvey()
    }

    /**
     * Clones the survey and store its reference
     * Obtain the questions from the survey
     */
    protected open fun setSurvey(survey: Survey) {
        this._survey = survey.clone() as Survey
        this._questions = this._survey!!.questions
        // The ID is stored so that a reload through init reselects this survey.
        this._selectedSurveyID = this._survey?.ID
        //  Apply the sku to the selected survey
        attachSurveyToSKU()
        // Hook that is empty here. Subclasses can adjust the questions after the SKU has been
        // attached.
        configureQuestions(_questions)
    }

    protected open fun postSurvey() {
        survey.postValue(_survey)
        surveyTitle.postValue(_surveyTitle)
        questions.postValue(SurveySelectPayload(_survey, _questions, isOffline()))
    }

    protected open fun attachSurveyToSKU() {
        // Needs both a selected survey and an SKU in context, and throws through !! when either is
        // null.
        _survey!!.setProductSku(_sku!!)
    }

    protected fun postEmptySurvey(){
        return postSurvey()
    }

    protected open fun configureQuestions(questions: Array<SurveyQuestion>){

    }

    protected open val _surveyTitle: String?
        get() {
            // With three surveys and the term "Audit" this gives "Audit : Shelf check". With a
            // single survey the title is null.
            return (if (_surveys.size > 1) "$surveyTerm : ${_survey!!.name}" else null)
        }

    open fun get() {
        // Needs the survey context, the current customer, and an SKU that can be cast to
        // SabianProductSku. The result arrives through surveyRepository.data, which surveyData
        // exposes.
        surveyRepository.get(
            _surveyContext!!.getName(),
            _sku!! as SabianProductSku,
            outletID = _currentCustomer!!.OutletID
        )
    }

    /**
     * Validates the selected survey for the questions
     */
    protected fun isSurveyValidOrThrow(survey: Survey?) {
        if (survey == null) {
            throw SabianException("The selected $surveyTerm is invalid")
        }
        // A null question array passes this check; only an empty array throws.
        if (survey.questions != null && survey.questions.isEmpty()) {
            throw SabianException("No questions found for the $surveyTerm ${_survey?.name}")
        }
    }

    /**
     * Validation phase. Question observers run before submission. If they allow it, a non-draft
     * respondent is built with the outlet, the offline flag and the caller's extras. The handler's
     * proceed action re-enters this method with proceedAfterValidation left at its default of
     * true.
     */
    fun submitSurvey(
        respondent: SurveyRespondent,
        baseQuestions: List<BaseQuestion>,
        actions: HashMap<String, IResponseAction> = HashMap(),
        proceedAfterValidation: Boolean = true
    ) {
        validate.postLoading()

        var throwable: SabianException? = null
        var newRespondent: SurveyRespondent? = null
        var proceed = false

        val observerJob = viewModelScope.launch(ioDispatcher) {
            try {
                isSurveyValidOrThrow(_survey)
                val handler = QuestionObserversHandler(currentApplication).setPreparingSubmission(false).setBeforeSubmit(true)
                    .setLocal(isOffline())
                    .setProceedAction {
                        submitSurvey(
                            respondent,
                            baseQuestions,
                            actions
                        )
                    }
                handler.triggerQuestionsSubmitEvent(respondent)
                // When the observers do not allow proceeding, no respondent is built and nothing
                // beyond loading is posted here. Continuing is left to the proceed action set
                // above.
                proceed = handler.getEvent().payload.isCanProceed
                if (proceed) {
                    newRespondent =
                        RespondentBuilder(currentApplication, baseQuestions).withSurvey(_survey!!)
                            .withOutletID(_currentCustomer!!.OutletID)
                            .asDraft(false)
                            .asOffline(isOffline())
                            .withExtras(respondent.extras).create()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure becomes a SabianException. Its own title is kept if it has one;
                // otherwise the title is "Error", and a null message becomes an empty string.
                throwable = if (e is SabianException) {
                    SabianException(e.title, e.message ?: "")
                } else {
                    SabianException("Error", e.message ?: "")
                }
            }
        }

        viewModelScope.launch(uiDispatcher) {
            observerJob.join()

            if (throwable != null) {
                validate.postError(StateData.Response(throwable!!))
                return@launch
            }

            if (proceed) {
                _copySurvey.respondent = newRespondent
                // The success payload is an empty Survey and serves only as a signal.
                validate.postSuccess(StateData.Response(Survey()))
                if (proceedAfterValidation) {
                    // Creating is posted before the repository call so observers of surveyData see
                    // that state first.
                    surveyData.postCreating()
                    submitSurvey(newRespondent!!, actions)
                }
            }
        }
    }

    open fun submitSurvey(respondent: SurveyRespondent, actions: HashMap<String, IResponseAction> = HashMap()) {
        // Works on a fresh clone, attaches the respondent and reattaches the SKU, then posts with
        // an empty extra map and the caller's actions.
        val survey = _copySurvey
        survey.respondent = respondent
        survey.setProductSku(_sku!!)
        surveyRepository.post(survey, hashMapOf(), actions)
    }


    /**
     * Drafts skip the question observers. The respondent is always built as a draft and offline,
     * without extras. Both coroutines run in GlobalScope, so they are not cancelled when the view
     * model is cleared.
     */
    fun submitDraft(baseQuestions: List<BaseQuestion>) {
        draftValidate.postLoading()

        var throwable: SabianException? = null
        var newRespondent: SurveyRespondent? = null

        val observerJob = GlobalScope.launch(ioDispatcher) {
            try {
                isSurveyValidOrThrow(_survey)
                newRespondent = RespondentBuilder(currentApplication, baseQuestions).withSurvey(_survey!!)
                    .withOutletID(_currentCustomer!!.OutletID)
                    .asDraft(true)
                    .asOffline(true).create()
            } catch (e: Exception) {
                e.printStackTrace()
                throwable = if (e is SabianException) {
                    SabianException(e.title, e.message ?: "")
                } else {
                    SabianException("Error", e.message ?: "")
                }
            }
        }

        GlobalScope.launch(uiDispatcher) {
            observerJob.join()

            if (throwable != null) {
                draftValidate.postError(StateData.Response(throwable!!))
                return@launch
            }

            _copySurvey.respondent = newRespondent
            // As with submission, the success payload is an empty Survey that only signals the
            // step passed.
            draftValidate.postSuccess(StateData.Response(Survey()))
            draftsData.postCreating()
            submitDraft(newRespondent!!)
        }
    }

    open fun submitDraft(respondent: SurveyRespondent) {
        // Same clone-and-attach steps as submitSurvey, but the result goes to draftsRepository
        // instead of surveyRepository.
        val survey = _copySurvey
        survey.respondent = respondent
        survey.setProductSku(_sku!!)
        draftsRepository.post(
            survey,
            hashMapOf(),
            true,
            true
        )
    }

    /**
     * Preview the survey
     */
    fun preview() {
        try {
            // With no selected survey, !! throws before the check runs. Every failure is reported
            // through the error LiveData rather than thrown to the caller.
            isSurveyValidOrThrow(_survey!!)
            preview.postValue(_survey!!)
        } catch (e: Exception) {
            error.postValue(SabianException(e.message))
        }
    }
}
