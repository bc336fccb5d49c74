/*
 * Wraps the shared Pusher connection for one channel subscription and hands the data string of
 * each received event to a single listener. Construction attaches a connection-state logger to the
 * singleton from SabianPusherSocket. bind subscribes to a channel once and attaches an event
 * handler, and connect, reconnect and disconnect drive the shared connection. bind must run before
 * rebind or reconnect, because those reuse the channel and event names stored by the last bind.
 * The Pusher field is static, so every instance works on the same connection.
 */
package com.nortatra.uwanjani.sockets;

import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.dorbevan.utilities.SabianUtilities;

import java.util.HashMap;

public class SabianClient {

    private static int NOT_ID = 5000;
    private static Pusher pusher;
    private Channel channel;
    private String channelName, eventName;
    private HashMap<String, OnEventListener> groupedBindings;
    private OnEventListener onEventListener;

    /**
     * Set by disconnect so the state listener can tell a requested disconnection from any other;
     * it changes only the log text and skips the final state log.
     */
    private boolean isDisconnectNecessary = false;

    public SabianClient() {
        init();
    }

    /**
     * Runs on every construction, so each new instance adds one more state listener to the same
     * shared connection.
     */
    private void init() {
        pusher = SabianPusherSocket.getInstance();

        pusher.getConnection().bind(ConnectionState.ALL, new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(final ConnectionStateChange change) {
                // On DISCONNECTED with the flag set, this returns before the general state log
                // below; otherwise it falls through and both messages are written.
                if (change.getCurrentState() == ConnectionState.DISCONNECTED){
                    if(isDisconnectNecessary){
                        SabianUtilities.WriteLog("The Sabian Pusher is disconnected and for good reason");
                        return;
                    }
                    SabianUtilities.WriteLog("The Sabian pusher is disconnected.");
                }
                if (change.getCurrentState() == ConnectionState.CONNECTED){
                    SabianUtilities.WriteLog("The Sabian pusher is connected");
                }

                SabianUtilities.WriteLog("Sabian pusher connection changing to " + change.getCurrentState().name());
            }

            @Override
            public void onError(String s, String s2, Exception e) {
                SabianUtilities.WriteLog("Sabian pusher error " + s + " " + s2);
            }
        });
    }

    /**
     * Drops the current subscription and clears channel so that bind subscribes afresh with the
     * stored names. Only the event from the most recent bind call is restored, and with no earlier
     * bind both names are null.
     */
    public SabianClient rebind(){
        pusher.unsubscribe(channelName);
        channel = null;
        return bind(channelName, eventName);
    }

    public SabianClient bind(final String channelName, final String eventName){

        this.channelName = channelName;
        this.eventName = eventName;

        // Subscribes only once per instance; later calls add event bindings to the channel already
        // held in channel.
        if(channel == null) {
            channel = pusher.subscribe(channelName);
        }

        channel.bind(eventName, new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, final String data) {
                final String _ch = " Channel name " + channelName;
                final String _ev = " Channel event " + eventName;
                final String _dt = " Data " + data;

                SabianUtilities.WriteLog("Sabian Notifier received event" + _ch + _ev + _dt);

                // The listener is read when the event arrives, so setOnEventListener may be called
                // before or after bind; with no listener set, the event is only logged.
                if(onEventListener != null) {
                    onEventListener.OnEvent(data);
                }
            }
        });

        SabianUtilities.WriteLog("The channel has been subscribed to");

        return this;
    }


    public void connect(){
        // Any state other than CONNECTED triggers a connect call, including a connection that is
        // still being made.
        if(pusher.getConnection().getState() != ConnectionState.CONNECTED) {
            pusher.connect();
        }
    }

    public void reconnect() {
        // Verify the pusher is not nullified.
        if(pusher == null){
            init();
            rebind();
            SabianUtilities.WriteLog("The socket was nullified and has been initialized");
        }

        // Only DISCONNECTED leads to a reconnect, and the subscription is then rebuilt through
        // rebind right after connect is requested.
        if(pusher.getConnection().getState() == ConnectionState.DISCONNECTED){
            SabianUtilities.WriteLog("Pusher socket was disconnected. Attempting to reconnect");
            connect();
            // we'll have to binde again after the connection refreshes
            rebind();
        }else{
            SabianUtilities.WriteLog("Pusher socket was already connected and is running");
        }
    }

    public void disconnect(){
        isDisconnectNecessary = true;
        pusher.disconnect();
    }

    /**
     * Returns this so it can be chained with bind, as in new
     * SabianClient().setOnEventListener(l).bind(channel, event).
     */
    public SabianClient setOnEventListener(OnEventListener listener){

        onEventListener = listener;
        return this;
    }

    /**
     * Receives the raw, unparsed data string of each event.
     */
    public interface OnEventListener {
        void OnEvent(String result);
    }
}
