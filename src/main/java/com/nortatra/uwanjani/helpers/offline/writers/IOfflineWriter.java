/*
 * Collects offline data through a Context into named record arrays; GeneralOfflineWriter
 * implements it.
 */
package com.nortatra.uwanjani.helpers.offline.writers;

import android.content.Context;

import com.nortatra.uwanjani.structures.SabianBase;

import java.util.Map;

public interface IOfflineWriter {

    Map<String, SabianBase[]> write(Context context);
}
