/*
 * Declares an empty module class with no members.
 */
package com.nortatra.uwanjaniE.modules.automatic_customer_mapper

class NearbyCustomerMapperModule
