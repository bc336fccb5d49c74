/*
 * Pairs a customer with an attendance record, the payload of the checkIn and checkOut streams.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance

import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

data class AttendanceDetails(
    val customer: Customer,
    val attendance: SabianAttendance
)
