/*
 * Uses VendorActivity's vendor header, observers and hooks without change.
 */
package com.nortatra.uwanjaniE.modules.vendors.activities

class VendorAttendanceActivity : VendorActivity() {

}
