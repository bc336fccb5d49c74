/*
 * Broadcasts repository lifecycle events. Each event pairs a repository with a launch type from
 * the init, data, post, get and de-init constants in a Payload that observers receive. Callers can
 * pass the repository and type directly, or build a Payload themselves so they can attach data and
 * a context first.
 */
package com.nortatra.uwanjani.broadcasters;

import android.content.Context;

import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable;
import com.nortatra.uwanjani.repositories.SabianRepository;

/** A broadcaster for repository load events **/
public class ActionRepositoryLoad extends SabianObserverable {
    public static final int REPOSITORY_LOAD_INIT = 100;
    public static final int REPOSITORY_LOAD_DATA = 102;
    public static final int REPOSITORY_LOAD_POST = 103;
    public static final int REPOSITORY_LOAD_GET = 104;
    public static final int REPOSITORY_LOAD_DE_INIT = 110;

    /** Trigger an action in the observers **/
    public void trigger(SabianRepository repository, int launchType) {
        // The payload built here has no data or context, so observers reached by this path get
        // null from getData and getContext.
        trigger(new Payload(repository, launchType));
    }

    public void trigger(Payload payload){
        // Change is flagged before notifying so that the payload is actually delivered.
        setChanged();
        notifyObservers(payload);
    }

    public static class Payload {
        private int launchType;
        private SabianRepository repository;
        /**
         * Untyped, so an observer has to cast it to whatever type the sender stored.
         */
        private Object data;
        private Context context;

        public Payload(SabianRepository repository, int launchType) {
            this.repository = repository;
            this.launchType = launchType;
        }

        public int getLaunchType() {
            return launchType;
        }

        public Payload setLaunchType(int launchType) {
            this.launchType = launchType;
            return this;
        }

        public SabianRepository getRepository() {
            return repository;
        }

        public Payload setRepository(SabianRepository repository) {
            this.repository = repository;
            return this;
        }

        public Object getData() {
            return data;
        }

        public Payload setData(Object data) {
            this.data = data;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public Payload setContext(Context context) {
            this.context = context;
            return this;
        }
    }
}
