/*
 * Holds the base endpoint for auditor requests as a compile-time constant.
 */
package com.nortatra.uwanjaniE.modules.auditors

class AuditorConfig {
    companion object {
         const val AUDITOR_MAIN_URL = "https://api.example/app/api/v1/enterprise/auditor"
    }
}
