/*
 * Carries one success flag, false unless given.
 */
package com.nortatra.uwanjani.structures

class SetUpData(val isSuccess: Boolean = false)
