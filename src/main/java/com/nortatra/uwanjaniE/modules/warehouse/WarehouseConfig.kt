/*
 * Holds the endpoint strings for warehouse requests; the main and single-warehouse endpoints share
 * one value, and history has its own.
 */
package com.nortatra.uwanjaniE.modules.warehouse

class WarehouseConfig {
    companion object {
        public const val MAIN_URL: String = "https://backend.example/app/api/v1/enterprise/warehouse"
        public const val SINGLE_URL: String = "https://backend.example/app/api/v1/enterprise/warehouse"
        public const val HISTORY_URL: String = "https://backend.example/app/api/v1/enterprise/history/warehouse"
    }
}
