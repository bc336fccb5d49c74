/*
 * Gives region data the same shape as category strike-rate data, adding nothing.
 */
package com.nortatra.uwanjani.admin.structures;

public class RegionStrikeRate extends CategoryStrikeRate {
}
