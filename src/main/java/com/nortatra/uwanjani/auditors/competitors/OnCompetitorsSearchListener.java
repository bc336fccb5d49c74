/*
 * Receives each search query; the competitors fragment fans queries out to these.
 */
package com.nortatra.uwanjani.auditors.competitors;

public interface OnCompetitorsSearchListener {
    public void onSearch(String query);
}
