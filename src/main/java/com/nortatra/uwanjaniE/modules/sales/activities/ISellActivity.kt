/*
 * Declares an empty interface with no members.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

interface ISellActivity
