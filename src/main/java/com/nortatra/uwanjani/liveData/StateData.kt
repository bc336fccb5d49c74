/*
 * Holds the status of one operation together with an optional Response. Each transition method
 * sets the status, usually the response too, and returns the same instance, so calls can chain
 * onto a new StateData. Response groups the title, message, data, throwable, status code, actions
 * and an offline flag. Its secondary constructors all funnel into the (title, message, data)
 * constructor, and its fluent setters return the same object.
 */
package com.nortatra.uwanjani.liveData

import com.nortatra.uwanjani.utilities.network.ResponseAction

class StateData<T> {
    /**
     * Starts as CREATED with no response; only the transition methods below can change either
     * value.
     */
    var response: Response<T>? = null
        private set

    var status: DataStatus = DataStatus.CREATED
        private set

    /**
     * Stores the response so observers can read its title, message or throwable.
     */
    fun error(response: Response<T>) = run {
        this.response = response
        this.status = DataStatus.ERROR
        this
    }

    /**
     * Only the status changes; any earlier response stays attached.
     */
    fun loading() = run {
        this.status = DataStatus.LOADING
        this
    }

    fun created(response: Response<T>? = null) = run {
        this.response = response
        this.status = DataStatus.CREATED
        this
    }

    fun updated(response: Response<T>? = null) = run {
        this.response = response
        this.status = DataStatus.UPDATED
        this
    }

    fun deleted(response: Response<T>? = null) = run {
        this.response = response
        this.status = DataStatus.DELETED
        this
    }

    fun cancelled(response: Response<T>? = null) = run {
        this.response = response
        this.status = DataStatus.CANCEL
        this
    }

    /**
     * These three keep the current response and change only the status.
     */
    fun deleting() = run {
        this.response = response
        this.status = DataStatus.DELETING
        this
    }

    fun creating() = run {
        this.response = response
        this.status = DataStatus.CREATING
        this
    }

    fun updating() = run {
        this.response = response
        this.status = DataStatus.UPDATING
        this
    }

    /**
     * Data is read through the response, so success(null) leaves data null.
     */
    fun success(response: Response<T>? = null) = run {
        this.status = DataStatus.SUCCESS
        this.response = response
        this.data  = response?.data
        this
    }

    fun empty() = run {
        this.status = DataStatus.EMPTY
        this
    }

    /**
     * The getter always reads response?.data, so this value follows whichever response is current.
     */
    var data: T? = null
        get() = response?.data
        private set

    enum class DataStatus {
        CREATING,
        CREATED,
        SUCCESS,
        ERROR,
        LOADING,
        UPDATED,
        UPDATING,
        DELETED,
        DELETING,
        CANCEL,
        EMPTY
    }

    class Response<T> {
        /**
         * -1 means no code was given; only the Int constructor or setStatusCode changes it.
         */
        var statusCode: Int = -1
        var title: String = ""
        var message: String = ""
        var data: T? = null
        var throwable: Throwable? = null
        var actions: ArrayList<ResponseAction>? = null
        var isOffline = false

        /**
         * Title and message default to empty strings.
         */
        constructor(data: T?) : this("", "", data)

        /**
         * Resolves to the throwable overload, so data is null and throwable is set.
         */
        constructor(error: Throwable) : this("", "", error)

        constructor(title: String, message: String, data: T?) {
            this.title = title
            this.message = message
            this.data = data
        }

        constructor(title: String, message: String, throwable: Throwable) : this(
            title,
            message,
            null
        ) {
            this.throwable = throwable
        }

        /**
         * For example, Response("T", "M", 404) has null data and statusCode 404.
         */
        constructor(title: String, message: String, code: Int) : this(title, message, null) {
            this.statusCode = code
        }

        fun setStatusCode(code: Int): Response<T> {
            this.statusCode = code
            return this
        }

        fun setData(data: T?): Response<T> {
            this.data = data
            return this
        }

        fun setThrowable(e: Throwable?): Response<T> {
            this.throwable = e
            return this
        }

        fun setActions(actions: ArrayList<ResponseAction>?): Response<T> {
            this.actions = actions
            return this
        }

        /**
         * True only when actions is non-null and has at least one entry.
         */
        fun hasActions(): Boolean {
            return this.actions?.isNotEmpty() ?: false
        }

        fun setIsOffline(isOffline: Boolean): Response<T> {
            this.isOffline = isOffline
            return this
        }
    }
}
