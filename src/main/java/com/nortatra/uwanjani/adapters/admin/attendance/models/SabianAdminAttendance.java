/*
 * Subclass of SabianAttendance that adds no fields or methods of its own.
 */
package com.nortatra.uwanjani.adapters.admin.attendance.models;

import com.nortatra.uwanjani.structures.SabianAttendance;

public class SabianAdminAttendance extends SabianAttendance {

}
