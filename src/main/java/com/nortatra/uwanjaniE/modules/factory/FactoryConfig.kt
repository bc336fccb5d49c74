package com.nortatra.uwanjaniE.modules.factory

class FactoryConfig {
    companion object {
        // const value for factory main URL
        const val FACTORY_MAIN_URL = "https://apps.example/api/v1/enterprise/factory"
        // const value for factory warehouse URL
        const val FACTORY_WAREHOUSE_URL = FACTORY_MAIN_URL
    }
}
