/*
 * Base for modules with Context-taking init and deInit hooks and a default priority of 10.
 */
package com.nortatra.uwanjani.modules

import android.content.Context

abstract class SabianModule {
    abstract fun getID():String
    abstract fun init(ctx:Context)
    abstract fun deInit(ctx:Context)
    open fun getPriority():Int { return 10 }

    /**
     * Instances are equal whenever getID() matches, even across different subclasses, and hashCode
     * hashes the same ID.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SabianModule) return false

        if (getID() != other.getID()) return false
        return true
    }

    override fun hashCode(): Int {
        return getID().hashCode()
    }
}
