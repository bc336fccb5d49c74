package com.nortatra.uwanjani.liveData.singleEvents

//wraps content so that it is handed out only once to observers
class Event<T>(private val content: T) {

    /**
     * Keeps the JVM getter named hasBeenHandled instead of getHasBeenHandled.
     */
    @get:JvmName("hasBeenHandled")
    var hasBeenHandled = false
        private set                                     // private set for controlling access from outside the class

    //returns the content the first time it is read
    //and null on every later read
    val freshContent : T?
        get() =
            if(hasBeenHandled) null else {
                // The flag is set before returning, so every later read yields null.
                hasBeenHandled = true
                content
            }

}
