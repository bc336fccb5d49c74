/*
 * Holds the endpoint addresses of the sales module as compile-time constants. Most share one base
 * path and select an operation through an action query parameter.
 */
package com.nortatra.uwanjaniE.modules.sales

class SalesConfig {
    companion object {
        const val SALES_MAIN_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales"
        /**
         * The main, person and attendance constants hold identical strings, so each can be
         * repointed on its own without affecting the other two.
         */
        const val SALES_PERSON_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales"
        const val SALES_ATTENDANCE_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales"
        const val SALES_CUSTOMER_ADD_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=customerAdd"
        const val SALES_CUSTOMER_UPDATE_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=customerUpdate"
        const val SALES_WAREHOUSES_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=warehouses"
        const val SALES_EXPENSES_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=expense"
        /**
         * The action values differ only by plural: expense and deposit back the plain constants,
         * while expenses and deposits back the report constants.
         */
        const val SALES_EXPENSES_REPORT_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=expenses"
        const val SALES_DEPOSIT_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=deposit"
        const val SALES_DEPOSIT_REPORT_URL = "https://backend.example/uwanjani/api/v1/enterprise/sales?action=deposits"

        /**
         * History uses a separate path and carries no action parameter.
         */
        const val SALES_HISTORY_URL = "https://backend.example/uwanjani/api/v1/enterprise/history/sales"
    }
}
