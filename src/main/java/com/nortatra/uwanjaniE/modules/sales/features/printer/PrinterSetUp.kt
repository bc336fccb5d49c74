/*
 * Runs printer set-up for a view model. open reads the stored first-time option on the IO
 * dispatcher, then on the default dispatcher either shows a first-time prompt or initialises the
 * current manager straight away. The prompt leads to setUpPrinterManager, which asks for the
 * manager's permissions when it lists any and then calls initManager. initManager reads the stored
 * connection key, stores the first-time option as "true", and hands both to the manager in a
 * SetUpPayload if the manager is an IPrinterSetUpManager. All background work shares one scope,
 * which close cancels.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PrinterSetUp(
    private val context: Context,
    private val managers: PrinterManagers = PrinterManagers.instance
) {

    // MARK: Private Variables
    private val scope by lazy {
        // SupervisorJob keeps a failed child from cancelling the others. The lazy scope is built
        // once, so once close cancels it, this instance runs nothing more.
        CoroutineScope(Dispatchers.Default + SupervisorJob())
    }
    private val ioDispatcher = Dispatchers.IO
    private val defaultDispatcher = Dispatchers.Default

    // MARK: Internal Variables
    internal var isFirstTime = false

    // MARK: Internal Functions
    internal fun getCurrentManager(): IPrinterManager {
        return this.managers.current
    }

    // MARK: Public Functions
    fun open(viewModel: SabianViewModel, resetManagerIfSetUp: Boolean = false){
        val isFirstTimePromise: Deferred<Boolean> = scope.async(ioDispatcher){
            var result = false

            try {
                // Set-up counts as first-time when the stored option is reported empty. A failed
                // read is also treated as first-time, so set-up is offered rather than skipped.
                result = SabianUtilities.IsStringEmpty(
                    PrinterSetUp.getFirstTimeKey(context)
                )
            } catch (ex: Exception){
                ex.printStackTrace()
                result = true
            }

            return@async result
        }

        scope.launch(defaultDispatcher){
            // await suspends until the IO read is done. The flag is written here on a background
            // thread and read again later by setUpPrinterManager.
            this@PrinterSetUp.isFirstTime = isFirstTimePromise.await()

            if(this@PrinterSetUp.isFirstTime){
                this@PrinterSetUp.setUpFirstTime(viewModel)
            } else {
                // Re-initialise only when a reset of an already set-up manager is requested
                val reInitManager = !(isFirstTime || !resetManagerIfSetUp)
                // In this branch isFirstTime is false, so reInitManager equals
                // resetManagerIfSetUp. For example, start passes true and the manager gets a
                // payload with isFirstTime true, while plain open gets false.
                this@PrinterSetUp.initManager(
                    viewModel,
                    reInitManager
                )
            }
        }
    }

    fun start(viewModel: SabianViewModel){
        this.open(viewModel, true)
    }

    private fun setUpFirstTime(view: SabianViewModel){
        val msg = this.context.getString(R.string.ent_sales_printer_first_time_set_up)
        val title = this.context.getString(R.string.ent_sales_printer_first_time_set_up_title)

        // The first-time option is only written inside initManager. If set-up never gets there,
        // the option stays unset and the prompt appears again on the next open.
        view.alert(msg, title, { item ->
            this.setUpPrinterManager(view)
        }, null, "Proceed", "Later")
    }

    internal fun setUpPrinterManager(view: SabianViewModel){
        val manager = this.getCurrentManager()

        // Initialisation runs only for managers that implement IPrinterSetUpManager. It passes
        // along the isFirstTime value that open stored.
        val process = {
            if(manager is IPrinterSetUpManager){
                this.initManager(view, this.isFirstTime)
            }
        }

        // A manager that lists no permissions skips the permission request entirely.
        if(this.getCurrentManager().getPermissions().isEmpty()){
            process()
            return
        }

        view.permissions.proceedIfGranted(
            this.getCurrentManager().getPermissions(),
            { items ->
                when(items.isAnyPermissionDenied) {
                    true -> {
                        // Retry re-enters this method, which asks for the same permissions again.
                        view.alert(
                            "For the printer to be set up, please accept all permissions",
                            "Accept all permissions",
                            { item ->
                                this.setUpPrinterManager(view)
                            },
                            null,
                            "Retry"
                        )
                    }
                    false -> process()
                }
            },
            { exception ->
                view.error(
                    "Could not set up printer ${exception.message}"
                )

                exception.printStackTrace()
            }
        )
    }

    internal fun initManager(view: SabianViewModel, isFirstTime: Boolean){
        val connectionKeyPromise: Deferred<String?> = scope.async(ioDispatcher){
            val key = PrinterSetUp.getConnectionKey(context)

            // The option is written on every initialisation, before the manager's init runs. Later
            // calls to open therefore skip the first-time prompt.
            registerFirstTimeKey(context, "true")

            return@async key
        }
        
        scope.launch(defaultDispatcher){
            val connection = connectionKeyPromise.await()

            val payload = PrinterSetUp.SetUpPayload(
                connection,
                isFirstTime
            )

            val manager = this@PrinterSetUp.getCurrentManager()

            if(manager is IPrinterSetUpManager){
                manager.init(view, payload)
            }
        }
    }

    fun close() {
        scope.cancel()
    }

    // MARK: companion object
    companion object {
        const val CONNECTION_ID_KEY: String = "PrinterConnection"
        const val IS_FIRST_TIME_KEY: String = "PrinterSetUpIsFirstTime"

        fun getConnectionKey(context: Context): String? {
            // init is called before each access, so every companion function works without any
            // earlier set-up.
            NortatraOptions.init(context)
            return NortatraOptions.getOption(CONNECTION_ID_KEY, null)
        }

        fun getFirstTimeKey(context: Context): String? {
            NortatraOptions.init(context)
            return NortatraOptions.getOption(IS_FIRST_TIME_KEY, null)
        }

        fun registerConnectionKey(context: Context, key: String?){
            NortatraOptions.init(context)
            // Deleting before adding replaces any earlier connection. A null key leaves no
            // connection stored, and getConnectionKey then returns its null default.
            NortatraOptions.deleteOption(CONNECTION_ID_KEY)

            if(key != null){
                NortatraOptions.addOption(CONNECTION_ID_KEY, key)
            }
        }

        fun registerFirstTimeKey(context: Context, key: String?){
            NortatraOptions.init(context)
            NortatraOptions.addOption(IS_FIRST_TIME_KEY, key)
        }

        fun unRegisterFirstTimeKey(context: Context){
            NortatraOptions.init(context)
            // With the option removed, the next open treats set-up as first-time and shows the
            // prompt again.
            NortatraOptions.deleteOption(IS_FIRST_TIME_KEY)
        }
    }

    // MARK: Data Classes
    data class SetUpPayload(
        var connectionID: String?,
        var isFirstTime: Boolean
    )
}
