/*
 * Holds one constant key, CACHE_REFRESH_KEY, in a companion object.
 */
package com.nortatra.uwanjani.operations.cache

class UwanjaniCacheRetentionHelper{

    companion object{
        const val CACHE_REFRESH_KEY = "isRefresh"
    }
}
