/*
 * Creates one Pusher client lazily with cluster options set, and returns that same object on every
 * later call, so all callers share one connection.
 */
package com.nortatra.uwanjani.sockets;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;

public class SabianPusherSocket {

    private static Pusher pusher;
    private static PusherOptions options;


    public static Pusher getInstance(){

        if(pusher == null) {
            options = new PusherOptions();
            options.setCluster("ap2");
            pusher = new Pusher("YOUR_PUSHER_APP_KEY", options);
        }
        return pusher;
    }

}
