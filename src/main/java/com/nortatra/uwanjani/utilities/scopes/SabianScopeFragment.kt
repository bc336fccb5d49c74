package com.nortatra.uwanjani.utilities.scopes

import android.content.Context
import com.nortatra.uwanjani.utilities.fragments.SabianViewModelFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/**
 * A view-model fragment that is a coroutine scope: coroutines launched in it run on the main thread by
 * default and are cancelled when the fragment is destroyed. Subclasses take the host in _onAttach.
 */
abstract class SabianScopeFragment : SabianViewModelFragment(), CoroutineScope {
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _onAttach(context)
    }

    open fun _onAttach(context: Context) {}

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
