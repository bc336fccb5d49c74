/*
 * Runs the application's set-up in the background and reports loading, failure or success on an
 * observable stream. `load` always takes the offline path. One coroutine on the IO dispatcher runs
 * `setUp`, and a second one on the default dispatcher waits for it and posts the outcome. The
 * empty `init` override skips the base helper initialization, the current-user lookup and the init
 * event.
 */
package com.nortatra.uwanjani.repositories

import android.app.Application
import android.content.Context
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.NortatraApplication
import com.nortatra.uwanjani.structures.SetUpData
import kotlinx.coroutines.launch

class SetUpRepository(
    private val application: Application
) : SabianRepository(application)
{

    private val liveData = StateLiveData<SetUpData>()
    private val state = StateData<SetUpData>()

    val data :StateLiveData<SetUpData> get() = liveData

    override fun init() {}

    fun load(){
        Loader().load(application)
    }

    inner class Loader : IDataSource {
        /**
         * Network state is ignored here; set-up always runs locally.
         */
        override fun load(context: Context) {
            loadOffline()
        }

        override fun loadOnline() {
            TODO("Not yet implemented")
        }

        override fun loadOffline() {
            liveData.postValue(state.loading())

            var error : Throwable?= null
            // Exceptions are stored in `error` rather than rethrown, so the second coroutine can
            // report them.
            val setUpJob = defaultScope.launch(ioDispatcher){
                try{
                    (application as NortatraApplication).setUp()
                } catch (e:Exception){
                    error = e
                }
            }
            defaultScope.launch(defaultDispatcher) {
                // `join` makes the outcome wait until `setUp` has finished. A stored error yields
                // an internal error state with the exception; otherwise success is posted with
                // `SetUpData(true)`.
                setUpJob.join()

                error?.also {
                    liveData.postValue(state.error(StateData.Response(
                            application.getString(R.string.status_error_internal_title),
                            application.getString(R.string.status_error_internal_message), it)))
                }?: liveData.postValue(state.success(StateData.Response(SetUpData(true))))
            }
        }
    }
}
