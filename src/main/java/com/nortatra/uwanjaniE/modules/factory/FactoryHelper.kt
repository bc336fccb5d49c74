package com.nortatra.uwanjaniE.modules.factory

import com.nortatra.uwanjaniE.structures.Factory

class FactoryHelper {
    companion object {
        /**
         * Held in the companion object, so one list is shared by every caller.
         */
        private var factories = ArrayList<Factory>()

        /** @Purpose set list of factories */
        @JvmStatic
        fun setFactories(factories: ArrayList<Factory>) {
            // Keeps the caller's list itself, so clearFactories also empties the list that was
            // passed in.
            this.factories = factories
        }

        /** @Purpose delete all the factories */
        @JvmStatic
        fun clearFactories() {
            this.factories.clear()
        }

        /** @Purpose Get all the factories */
        @JvmStatic
        fun getFactories() = factories

        /** @Purpose get a factory */
        @JvmStatic
        fun getFactory (ID: Long) : Factory? {
            // The first match wins if IDs repeat, and null is returned when none matches.
            this.factories.firstOrNull { it.ID == ID }?.let {
                return it
            }
            return null
        }

        /** @Purpose initialize the factory helper */
        @JvmStatic
        fun init() {}
    }
}
