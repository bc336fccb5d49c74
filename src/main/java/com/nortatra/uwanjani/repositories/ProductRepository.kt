/*
 * Runs create, update and delete operations for a product, its SKU and its competitor entry on a
 * background coroutine, and reports each stage through a shared StateLiveData. post and delete
 * each build a one-shot worker, Handler or Deleter, whose load goes straight to loadOffline. That
 * method posts an in-progress state and launches the item calls on the IO dispatcher. A second
 * coroutine on the default dispatcher joins that job and posts either a success state carrying the
 * last item handled or an error state. Both workers use the repository's single liveData and state
 * objects, so every operation reports into the same stream.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor
import kotlinx.coroutines.launch

/**
 * Use this class to [save][.post] or [delete][.delete] a [SabianProduct]
 */
open class ProductRepository(context: Context) : SabianRepository(context) {

    /**
     * This variable will contain all the updated data (called and posted from model)
     *
     */
    protected var liveData = StateLiveData<SabianProduct>()

    /**
     * This variable contain the state of the data to be posted
     *
     */
    protected var state = StateData<SabianProduct>()


    /**
     * Get live data i.e. the current status of all updates to the posted or deleted product
     *
     */
    val data: StateLiveData<SabianProduct>
        get() = liveData

    /**
     * Create or update a [SabianProduct]
     * <br></br>
     *
     * @param product Use an instance of one of [SabianProduct]'s derivatives
     */
    fun post(
        product: SabianProduct? = null,
        sku: SabianProductSku? = null,
        competitor: SabianProductCompetitor? = null,
        isUpdate: Boolean = false
    ) {
        // A new Handler is built per call, so overlapping posts run as separate jobs but post into
        // the same liveData.
        Handler(product, sku, competitor, isUpdate).load(context)
    }

    /**
     * Delete a [SabianProduct]
     * <br></br>
     *
     * @param product Use an instance of one of [SabianProduct]'s derivatives
     */
    fun delete(
        product: SabianProduct? = null,
        sku: SabianProductSku? = null,
        competitor: SabianProductCompetitor? = null
    ) {
        Deleter(product, sku, competitor).load(context)
    }


    protected inner class Handler(
        internal var product: SabianProduct? = null,
        internal var sku: SabianProductSku? = null,
        internal var competitor: SabianProductCompetitor? = null,
        internal var isUpdate: Boolean = false
    ) : SabianRepository.IDataSource {

        /**
         * Holds the last item submitted, in the order product, sku, competitor, so if all three
         * are given the success state reports the competitor; the assignments show that the SKU
         * and competitor types are SabianProduct subtypes.
         */
        internal var submittedProduct: SabianProduct? = null

        override fun load(context: Context) {
            loadOffline()
        }

        override fun loadOffline() {
            // Being lazy, state.updating or state.creating runs only at its first read on the
            // postValue below.
            val creatingStatus by lazy {
                if (isUpdate) state.updating()
                else state.creating()
            }

            // Lazy because submittedProduct is set only inside the job; it is read only in the
            // success branch after join, and there it is non-null, since a null value throws at
            // the end of the job and leads to the error branch instead.
            val createdStatus by lazy {
                (if (isUpdate) state.updated(StateData.Response(submittedProduct!!))
                else state.created(StateData.Response(submittedProduct!!)))
            }

            liveData.postValue(creatingStatus)

            // Failure of the submit job, read once it has finished
            var throwable: Throwable? = null

            // A thrown Exception skips the remaining submits; for example, if the product's create
            // fails, the SKU and competitor are not submitted.
            val job = defaultScope.launch(ioDispatcher) {
                try {
                    NortatraSystem.init(context.applicationContext)

                    if (product != null) {
                        submitProduct(isUpdate)
                    }

                    if (sku != null) {
                        submitSku(isUpdate)
                    }

                    if (competitor != null) {
                        submitCompetitor(isUpdate)
                    }

                    // When product, sku and competitor are all null, nothing is submitted and this
                    // reports an error rather than a success with no item.
                    if (submittedProduct == null) throw SabianException("No product specified")
                } catch (e: Exception) {
                    throwable = e
                }
            }
            // Join makes this coroutine read throwable only after the IO job has finished writing
            // it.
            defaultScope.launch(defaultDispatcher) {
                job.join()
                val error = throwable

                // Every failure is posted with the no-internet message, isOffline set and the
                // exception status code, whatever the cause; the exception itself travels in the
                // response.
                if (error != null) {
                    liveData.postValue(
                        state.error(StateData.Response<SabianProduct>(
                            context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_no_internet_message),
                            throwable = error
                        )
                            .setIsOffline(true)
                            .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION))
                    )
                } else {
                    liveData.postValue(createdStatus)
                }
            }
        }


        override fun loadOnline() {
            // Not Needed
        }

        /**
         * The isUpdate parameter shadows the Handler property of the same name; loadOffline passes
         * that property.
         */
        internal fun submitProduct(isUpdate: Boolean) {
            if (isUpdate) product!!.update() else product!!.create(true, true)
            submittedProduct = product
        }

        internal fun submitSku(isUpdate: Boolean) {
            if (isUpdate) sku!!.update() else sku!!.create(true, true)
            submittedProduct = sku
        }

        internal fun submitCompetitor(isUpdate: Boolean) {
            if (isUpdate) competitor!!.update() else competitor!!.create(true, true)
            submittedProduct = competitor
        }
    }


    /**
     * Handles deletes the same way Handler handles creates and updates, with deleting and deleted
     * states and no update flag.
     */
    protected inner class Deleter(
        internal var product: SabianProduct? = null,
        internal var sku: SabianProductSku? = null,
        internal var competitor: SabianProductCompetitor? = null
    ) : SabianRepository.IDataSource {

        /**
         * Set by the last delete that ran, in the order product, sku, competitor, and null when
         * none was given, which makes the job throw.
         */
        internal var deletedProduct: SabianProduct? = null

        override fun load(context: Context) {
            loadOffline()
        }

        override fun loadOffline() {
            val loadingStatus by lazy { state.deleting() }

            // Lazy for the same reason as createdStatus: deletedProduct is only set inside the
            // job, and this is read only after a successful join.
            val successStatus by lazy { state.deleted(StateData.Response(deletedProduct!!)) }

            liveData.postValue(loadingStatus)

            // Failure of the delete job, read once it has finished
            var throwable: Throwable? = null

            // A failing delete stops the later ones; for example, if the SKU delete throws, the
            // competitor is not deleted, while the product may already have been deleted.
            val job = defaultScope.launch(ioDispatcher) {
                try {
                    NortatraSystem.init(context.applicationContext)

                    if (product != null) {
                        deleteProduct()
                    }

                    if (sku != null) {
                        deleteSku()
                    }

                    if (competitor != null) {
                        deleteCompetitor()
                    }

                    // Turns a call with all three items null into an error state instead of a
                    // success.
                    if (deletedProduct == null) throw SabianException("No product specified")
                } catch (e: Exception) {
                    throwable = e
                }
            }

            // Waits for the delete job, then posts exactly one final state, error or success.
            defaultScope.launch(defaultDispatcher) {
                job.join()
                val error = throwable

                if (error != null) {
                    liveData.postValue(
                        state.error(StateData.Response<SabianProduct>(
                            context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_no_internet_message),
                            throwable = error
                        )
                            .setIsOffline(true)
                            .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION))
                    )
                } else {
                    liveData.postValue(successStatus)
                }
            }
        }


        override fun loadOnline() {
            // Not Needed
        }

        /**
         * The product's delete must return normally before deletedProduct is set, so a throwing
         * delete leaves deletedProduct unchanged.
         */
        internal fun deleteProduct() {
            product!!.delete()
            deletedProduct = product
        }

        internal fun deleteSku() {
            sku!!.delete()
            deletedProduct = sku
        }

        internal fun deleteCompetitor() {
            competitor!!.delete()
            deletedProduct = competitor
        }
    }

}
