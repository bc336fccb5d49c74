/*
 * Callback that SabianProductCompetitorsFragment requires its host activity to implement.
 */
package com.nortatra.uwanjani.auditors.competitors;

public interface OnCompetitorSaveListener {
    public void onCompetitorsSave();
}
