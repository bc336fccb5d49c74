/*
 * Wraps one competitor in a Callable so it can be submitted to an executor, which runs
 * create(false, false) on it and yields the same object as the result.
 */
package com.nortatra.uwanjani.auditors.competitors;

import android.content.Context;

import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitor;

import java.util.concurrent.Callable;

public class NewCompetitorTask implements  Callable<SabianProductCompetitor> {
    private final SabianProductCompetitor competitor;

    /**
     * NortatraSystem.init runs on construction, so it has already run when call starts.
     */
    public NewCompetitorTask(Context context, SabianProductCompetitor competitor) {
        this.competitor = competitor;
        NortatraSystem.init(context);
    }

    @Override
    public SabianProductCompetitor call() throws Exception {
        // The same instance is returned, so whatever create changed on it reaches whoever reads
        // the future.
        competitor.create(false, false);
        return competitor;
    }
}
