/*
 * Callback receiving a chosen competitor plus an int code for the action.
 */
package com.nortatra.uwanjani.auditors.competitors;

import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

public interface OnCompetitorSelectListener {
    public void onSelect(SabianProductCompetitor competitor, int action);
}
