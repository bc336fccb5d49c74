/*
 * Builds the fixed set of survey capabilities and narrows it to those the app settings allow. The
 * result is exposed as a name-keyed map and as an ordered list. Both are computed lazily, once,
 * from the settings as they read on first access.
 */
package com.nortatra.uwanjani.surveys.models

import com.nortatra.uwanjani.structures.SabianAppSettings

class SurveyCapabilities(private val settings: SabianAppSettings) {
    /**
     * Default Capabilities
     */
    private var defaultCapabilities = linkedMapOf<String, ISurveyCapability>()

    /**
     * This insertion order sets the order of both outputs, whatever order the settings use.
     */
    init {
        this.defaultCapabilities["SkuAudit"] = SkuSurveyCapability()
        this.defaultCapabilities["ProductAudit"] = ProductSurveyCapability()
        this.defaultCapabilities["CategoryAudit"] = CategorySurveyCapability()
        this.defaultCapabilities["VisibilityAudit"] = VisibilitySurveyCapability()
        this.defaultCapabilities["OutletAudit"] = OutletSurveyCapability()
    }

    /**
     * Default capabilities allowed by the app settings, keyed by name
     */
    val mappedCapabilities: Map<String, ISurveyCapability> by lazy {
        // Falls back to the defaults when surveys or its capabilities is null; an empty allowed
        // list yields no capabilities.
        val allowedCapabilities = settings.surveys?.capabilities
            ?: SabianAppSettings.Surveys.DEFAULT_CAPABILITIES

        // filterKeys keeps insertion order and ignores allowed names that have no entry here. For
        // example, ["OutletAudit","SkuAudit"] gives Sku, then Outlet.
        this.defaultCapabilities.filterKeys { key -> key in allowedCapabilities }
    }

    val capabilities: List<ISurveyCapability> by lazy {
        mappedCapabilities.values.toList()
    }
}
