/*
 * Holds one sync payload: arrays of routes, outlets, orders, audits, EOD reports, check-ins,
 * check-outs and region check-outs, along with the raw JSON text.
 */
package com.nortatra.uwanjani.services;

import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.structures.SabianAttendance;
import com.nortatra.uwanjani.structures.SabianAudit;
import com.nortatra.uwanjani.structures.SabianEODReport;
import com.nortatra.uwanjani.structures.SabianOrder;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianRegionAttendance;

public class SyncedData
{
	public SabianRegion[] routes;
	public SabianOutlet[] outlets;
	public SabianOrder[] orders;
	public SabianAudit[] audits;
	public SabianEODReport[] reports;
	public SabianAttendance[] checkins;
	public SabianAttendance[] checkouts;
	public SabianRegionAttendance[] regionCheckOuts;
	/**
	 * Marked transient, so Java serialization and Gson skip it. It is carried only on the object
	 * and never written into or read from the JSON itself.
	 */
	public transient String json;

	/**
	 * True only when the raw JSON string is non-empty.
	 */
	public boolean hasJSONData()
	{
		return !SabianUtilities.IsStringEmpty(this.json);
	}
}
