/*
 * Keeps shared sales state in a companion object (an inventory list and a currency string) and
 * saves or reads a currency code through NortatraOptions under one fixed key.
 */
package com.nortatra.uwanjaniE.modules.sales.helpers

import android.content.Context
import com.nortatra.uwanjani.helpers.NortatraOptions
import com.nortatra.uwanjaniE.structures.inventory.ProductInventory

class SalesHelper {
    companion object {

        @JvmStatic
        var inventories = ArrayList<ProductInventory>()
        @JvmStatic
        var currency = "KES"

        private const val CURRENCY_KEY = "ENT_SALES_CURRENCY"

        fun storeCurrency(context: Context, currency: String) {
            NortatraOptions.init(context)
            NortatraOptions.addOption(CURRENCY_KEY, currency)
        }


        /**
         * Reads the saved option, not the in-memory currency field, and returns an empty string
         * when nothing has been stored yet.
         */
        fun getCurrency(context: Context) : String {
            NortatraOptions.init(context)
            return NortatraOptions.getOption(CURRENCY_KEY) ?: ""
        }

        @JvmStatic
        fun init(c: Context) {
        }

    }
}
