package com.nortatra.uwanjani.operations.notifications

import com.dorbevan.utilities.SabianUtilities
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

abstract class SabianNotificationCenter(){

    companion object {
        const val SCHEDULER_MAIN_THREAD = "main"
        const val SCHEDULER_IO_THREAD = "io"
    }

    private val channel = hashMapOf<String, Any>()  //store publish subject associated with channel
    private val schedulers = hashMapOf<String, Scheduler>()     //store schedulers associated with custom key

    init {
        initDefaultSchedulers()
    }

    private fun initDefaultSchedulers() {
        //fetches main thread scheduler
        registerScheduler(SCHEDULER_MAIN_THREAD, AndroidSchedulers.mainThread())
        //fetches io thread scheduler
        registerScheduler(SCHEDULER_IO_THREAD, Schedulers.io())
    }


    /**
     * Registers scheduler for the key.
     */
    private fun registerScheduler(key: String, observeOn: Scheduler) {
        schedulers[key] = observeOn
    }

    /**
     * Registers channel for the key and associated value
     * An associated value with the type specified
     * The type should be specified when adding observer
     */
    protected fun <T> registerChannel(key: String) {
        // A PublishSubject replays nothing, so observers added after an emit miss that value.
        channel[key] = PublishSubject.create<T>()
    }

    /**
     * Subscribe/observe to channel
     * By default, will observe handler on IO thread
     */
    @JvmOverloads
    fun <T> observe(channel: String, action: (T) -> Unit, scheduler: String = SCHEDULER_IO_THREAD): SabianDisposable? {
        // Unregistered channel: no subscription is made and null is returned.
        val emitter = getEmitter<T>(channel) ?: return null

        // An unknown scheduler key falls back to the IO scheduler.
        return SabianDisposable(emitter.observeOn(schedulers[scheduler] ?: Schedulers.io())
                .subscribe {
                    action(it)
                })
    }

    fun <T> observeOnMainThread(channel: String, action: (T) -> Unit): SabianDisposable? {
        return this.observe(channel, action, SCHEDULER_MAIN_THREAD)
    }

    fun remove(channel: String, disposable: SabianDisposable) {
        disposable.disposable?.apply {
            this.dispose()

            // Cleared so a second remove with the same wrapper does nothing.
            disposable.disposable = null
        }
    }

    fun <T> emit(channel: String, value: T) {
        val emitter = getEmitter<T>(channel)

        if (emitter == null) {
            SabianUtilities.WriteLog("No emitter found")
        }

        // With no channel registered, the value is only logged and dropped.
        emitter?.onNext(value)
    }

    private fun <T> getEmitter(channel: String): PublishSubject<T>? {
        // Generic types are erased, so this cast only checks for PublishSubject; a wrong T fails
        // later when the action receives the value.
        return this.channel[channel] as? PublishSubject<T>
    }


    protected abstract fun registerChannels()
}
