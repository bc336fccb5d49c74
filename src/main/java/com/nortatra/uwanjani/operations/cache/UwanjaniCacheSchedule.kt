/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.nortatra.uwanjani.operations.cache

class UwanjaniCacheSchedule
