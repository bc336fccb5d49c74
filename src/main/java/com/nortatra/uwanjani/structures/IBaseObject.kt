package com.nortatra.uwanjani.structures

/**
 * A record shown in the app's lists.
 */
interface IBaseObject
