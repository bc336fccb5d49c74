/*
 * Bundles an outlet with the optional user and region that reportLocation writes into its email.
 */
package com.nortatra.uwanjani.viewModels.operations

import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianUser

data class OutletReportData<T:SabianOutlet>(val outlet:T,val user:SabianUser?,val route:SabianRegion?)
