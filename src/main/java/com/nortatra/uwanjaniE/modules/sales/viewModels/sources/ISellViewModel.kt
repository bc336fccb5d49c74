/*
 * Marker interface for sell view models; it declares no members.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources

interface ISellViewModel
