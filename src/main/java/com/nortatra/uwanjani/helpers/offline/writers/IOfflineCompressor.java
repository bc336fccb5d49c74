/*
 * Maps an action type and its records to a new array of records.
 */
package com.nortatra.uwanjani.helpers.offline.writers;

import com.nortatra.uwanjani.structures.SabianBase;

public interface IOfflineCompressor {

    SabianBase[] compress(String actionType, SabianBase[] actionData);
}
