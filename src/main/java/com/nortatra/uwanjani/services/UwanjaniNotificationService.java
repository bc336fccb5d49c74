/*
 * Keeps a Pusher socket open and turns its events into in-app events or system notifications for
 * the logged-in user. On each start it registers with EventBus, subscribes when a user is logged
 * in, and shows its service notification. Personal, route and global messages are bound on
 * "channel-messages", and per-user route changes on "channel-routes". When an event arrives and
 * the user is still logged in, its JSON is parsed. The item is posted to EventBus if anything
 * subscribes to that type; otherwise a system notification is shown. The Pusher client and current
 * user are static, so they outlive one service instance. `onDestroy` unsubscribes both channels
 * and disconnects.
 */
package com.nortatra.uwanjani.services;

import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonSyntaxException;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.Home;
import com.nortatra.uwanjani.MessagesActivity;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.busevents.RouteChangedEvent;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.services.notifications.Notifier;
import com.nortatra.uwanjani.sockets.SabianPusherSocket;
import com.nortatra.uwanjani.sockets.models.NewMessageEventItem;
import com.nortatra.uwanjani.sockets.models.RouteChangeEventItem;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UwanjaniNotificationService extends NortatraService
{
	/**
	 * Incremented before each use, so the first route notification gets id 2001 and the next 2002.
	 * Being static, the count continues for the life of the process.
	 */
	private static int ROUTE_NOTIF_ID = 2000;
	/**
	 * Same scheme as the route counter: the first message notification gets id 4001.
	 */
	private static int MESSAGE_NOTIF_ID = 4000;

	private static final int INTENT_PUSH_NOTIFICATION = 60001;

	/**
	 * Shared client from `SabianPusherSocket.getInstance`. When it is non-null, `init` treats the
	 * socket as already set up.
	 */
	private static Pusher pusher;

	private Channel routeChannel;
	private Channel messagingChannel;
	/**
	 * Refreshed in `init` on every logged-in start. The bind methods read its `UserID` and route.
	 */
	private static SabianUser currentUser;

	private String eventRouteChange;
	private String routeMessageEvent;
	private SubscriptionEventListener routeChangeListener;
	private SubscriptionEventListener routeMessageListener;

	private void stop()
	{
		stopNotification();
		stopSelf();
	}

	private void startNotification()
	{
		startNotification(INTENT_PUSH_NOTIFICATION, "Uwanjani Notifications", "Notifications will appear here");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		NortatraHelper.init(getApplicationContext());
	}

	private void initSocket()
	{
		pusher = SabianPusherSocket.getInstance();
		// This listener only logs connection state changes and errors; it makes no reconnection
		// attempt.
		pusher.getConnection().bind(ConnectionState.ALL, new ConnectionEventListener()
		{
			@Override
			public void onConnectionStateChange(ConnectionStateChange change)
			{
				if (change.getCurrentState() == ConnectionState.CONNECTED)
				{
					SabianUtilities.WriteLog("The Messaging pusher is connected");
				}

				SabianUtilities.WriteLog("Messaging pusher connection changing to " + change.getCurrentState().name());
			}

			@Override
			public void onError(String message, String code, Exception e)
			{
				SabianUtilities.WriteLog("Messaging pusher error " + message + " " + code);
			}
		});

	}


	private void connectSocket()
	{
		// Connects only when the client exists and is not already connected.
		if (pusher != null && pusher.getConnection().getState() != ConnectionState.CONNECTED)
		{
			pusher.connect();
		}
	}

	/**
	 * If the client is null, it is created and channels are bound. The state then isn't
	 * `CONNECTED`, so the next branch connects and rebinds again. Every branch ends with a rebind.
	 */
	private void reconnectSocket()
	{
		if (pusher == null)
		{
			initSocket();
			rebindChannelToSocket();
			SabianUtilities.WriteLog("The messaging socket was nullified and has been initialized");
		}

		if (pusher.getConnection().getState() != ConnectionState.CONNECTED)
		{
			SabianUtilities.WriteLog("Pusher messaging socket was disconnected. Attempting to reconnect");
			connectSocket();
			rebindChannelToSocket();
		}

		else
		{
			SabianUtilities.WriteLog("Pusher messaging socket was already connected and is running");
			rebindChannelToSocket();
		}
	}

	private void disconnectSocket()
	{
		if (pusher != null)
		{
			// Both channels are unsubscribed before the disconnect, so a later connect starts with
			// no subscriptions.
			pusher.unsubscribe("channel-messages");
			pusher.unsubscribe("channel-routes");
			pusher.disconnect();
		}
	}

	/**
	 * Unsubscribes before subscribing again, because the Pusher client rejects a second
	 * subscription to a channel name it already holds.
	 */
	private void rebindChannelToSocket()
	{
		if (pusher != null)
		{
			pusher.unsubscribe("channel-messages");
			pusher.unsubscribe("channel-routes");

			SabianUtilities.WriteLog("Pusher messaging service has been un-subscribed from channel");
			bindChannelToSocket();
		}
	}

	/**
	 * `currentUser` must be set before this runs, since both bind methods read it.
	 */
	private void bindChannelToSocket()
	{
		bindMessagingSocket();
		bindRouteSocket();
	}

	private void bindMessagingSocket()
	{
		// The channel is assigned first because the three event binds that follow attach to it.
		messagingChannel = pusher.subscribe("channel-messages");

		bindPersonalMessageSocketEvent();
		bindRouteMessageSocketEvent();
		bindGlobalMessageSocketEvent();

		SabianUtilities.WriteLog("Messaging pusher service has been subscribed to channel");
	}

	private void bindRouteSocket()
	{
		// One event name per user: `UserID` 7 listens on "event-route-changed-7".
		eventRouteChange = "event-route-changed-" + currentUser.UserID;

		routeChannel = pusher.subscribe("channel-routes");

		routeChangeListener = (channelName, event, data) -> {

			SabianUtilities.WriteLog("Event change data is " + data);

			// Login is checked when the event arrives, not when it was bound, so events that come
			// after logout are dropped.
			if (!NortatraHelper.isUserLoggedIn())
			{
				SabianUtilities.WriteLog("User is not logged in. No need for route change notif");
				return;
			}

			RouteChangeEventItem item;

			try
			{
				item = SabianUtilities.GetStandardGson().fromJson(data, RouteChangeEventItem.class);
			}

			catch (JsonSyntaxException e)
			{
				SabianUtilities.WriteLog("Could not get event bus data due to json syntax issues " + e.getMessage());
				e.printStackTrace();
				return;
			}

			//notify
			if (!EventBus.getDefault().hasSubscriberForEvent(RouteChangeEventItem.class))
			{
				// With no EventBus subscriber for `RouteChangeEventItem`, a system notification is
				// shown that opens `Home`. Otherwise the parsed item goes to the subscribers below
				// and no notification appears.
				Notifier.notify(getApplicationContext(), ++ROUTE_NOTIF_ID, getApplicationContext().getResources().getString(R.string.route_changed_title),
						getApplicationContext().getResources().getString(R.string.route_changed_sub_title), Home.class, true, true);
			}

			else
			{
				EventBus.getDefault().post(item);
			}
		};

		routeChannel.bind(eventRouteChange, routeChangeListener);
		SabianUtilities.WriteLog("Route pusher service has been subscribed to channel");
	}

	/**
	 * `currentUser` is refreshed before either path because both bind user-specific event names.
	 * An existing client takes the reconnect path, which also rebinds. A new client is created,
	 * connected and then bound.
	 */
	private void init()
	{
		//the event names will depend on user id
		currentUser = NortatraHelper.getCurrentUser();

		if (pusher != null)
		{
			reconnectSocket();
			SabianUtilities.WriteLog("The messaging client has already been initialized");
			return;
		}

		initSocket();
		connectSocket();

		SabianUtilities.WriteLog("The message client is initialized");
		bindChannelToSocket();
	}

	private void bindPersonalMessageSocketEvent()
	{
		// A per-user event name, built the same way as the route change event.
		String event = "event-new-message-" + currentUser.UserID;

		messagingChannel.bind(event, (channel, event1, data) -> {

			if (!NortatraHelper.isUserLoggedIn())
			{
				SabianUtilities.WriteLog("User is not logged in. No need for messaging notif");
				return;
			}

			SabianUtilities.WriteLog("Message personal data " + data);

			// The parsed item is tagged `PERSONAL` before dispatch, so receivers can tell the
			// three message sources apart.
			NewMessageEventItem item = SabianUtilities.GetStandardGson().fromJson(data, NewMessageEventItem.class);
			item.setScope(NewMessageEventItem.SCOPE.PERSONAL);

			onReceiveMessageEvent(item);
		});
	}

	private void bindRouteMessageSocketEvent()
	{
		// Without a route, `routeMessageEvent` and `routeMessageListener` stay unset. A later
		// `RouteChangedEvent` then falls back to calling this method.
		if (!currentUser.hasRoute())
		{
			SabianUtilities.WriteLog("User is not routed thus no need for message notif");
			return;
		}

		SabianRegion region = currentUser.getRoute(false);

		if (region != null)
		{
			// For route id 5 the event is "event-route-new-message-5".
			routeMessageEvent = "event-route-new-message-" + region.RouteID;

			// Stored in a field so that `onSuddenRouteChangedEvent` can unbind exactly this
			// listener.
			routeMessageListener = (channelName, eventName, data) -> {

				if (!NortatraHelper.isUserLoggedIn())
				{
					SabianUtilities.WriteLog("User is not logged in. No need for messaging notif");
					return;
				}

				SabianUtilities.WriteLog("Message route data " + data);

				try
				{
					NewMessageEventItem item = SabianUtilities.GetStandardGson().fromJson(data, NewMessageEventItem.class);
					item.setScope(NewMessageEventItem.SCOPE.ROUTE);

					onReceiveMessageEvent(item);
				}

				catch (JsonSyntaxException e)
				{
					SabianUtilities.WriteLog("Could not deserialize personal message " + e.getMessage());
					e.printStackTrace();
				}
			};

			messagingChannel.bind(routeMessageEvent, routeMessageListener);
		}

		else
		{
			SabianUtilities.WriteLog("User does not have a route assigned. No need for message notif");
		}
	}

	private void bindGlobalMessageSocketEvent()
	{
		// A single event name shared by all users, bound whether or not the user has a route.
		String event = "event-global-new-message";

		messagingChannel.bind(event, (channelName, eventName, data) -> {

			if (!NortatraHelper.isUserLoggedIn())
			{
				SabianUtilities.WriteLog("User is not logged in. No need for messaging notif");
				return;
			}

			SabianUtilities.WriteLog("Message global data " + data);

			NewMessageEventItem item = SabianUtilities.GetStandardGson().fromJson(data, NewMessageEventItem.class);
			item.setScope(NewMessageEventItem.SCOPE.GLOBAL);

			onReceiveMessageEvent(item);
		});
	}

	/**
	 * Posts the item when an EventBus subscriber for `NewMessageEventItem` exists. Otherwise it
	 * shows a notification that opens `MessagesActivity`: titled with the sender's names, or "New
	 * Message" when the sender is null or has empty names, and with the text passed through
	 * `GetEllipsis` with a limit of 100.
	 */
	private void onReceiveMessageEvent(NewMessageEventItem item)
	{
		//notify
		if (!EventBus.getDefault().hasSubscriberForEvent(NewMessageEventItem.class))
		{
			SabianUser user = item.getMessage().getSender();

			String sender = "New Message";

			if (user != null && !SabianUtilities.IsStringEmpty(user.getNames()))
			{
				sender = user.getNames();
			}

			//notify
			Notifier.notify(getApplicationContext(), ++MESSAGE_NOTIF_ID, sender,
					SabianUtilities.GetEllipsis(item.getMessage().getMessage(), 100), MessagesActivity.class, true, true);
		}

		else
		{
			EventBus.getDefault().post(item);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//register for event bus events
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

		SabianUtilities.WriteLog("Config message service started");
		// Runs again on each start so the login check below reads current state.
		NortatraHelper.init(getApplicationContext());

		if (NortatraHelper.isUserLoggedIn())
		{
			init();
		}
		else
		{
			SabianUtilities.WriteLog("No user logged in thus no need to start notification service");
		}

		// The service notification is shown whether or not a user is logged in.
		startNotification();

		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		//unregister from events
		EventBus.getDefault().unregister(this);

		disconnectSocket();
		SabianUtilities.WriteLog("Config message service is stopped");

		stopNotification();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		SabianUtilities.WriteLog("Config message service is bound");
		// Returns null, so clients cannot bind to this service.
		return null;
	}

	/**
	 * EventBus delivers this on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSuddenRouteChangedEvent(RouteChangedEvent event)
	{
		SabianUtilities.WriteLog("The messaging service has received the sudden change of events and is resetting the route socket");

		// If a route binding already exists, the same listener is moved to the new event name: for
		// example, from route 5's event to "event-route-new-message-9" when the new region's
		// `RouteID` is 9. Otherwise the full route bind runs.
		if (messagingChannel != null && routeMessageEvent != null && routeMessageListener != null)
		{
			messagingChannel.unbind(routeMessageEvent, routeMessageListener);

			//now rebind it
			routeMessageEvent = "event-route-new-message-" + event.getRegion().RouteID;
			messagingChannel.bind(routeMessageEvent, routeMessageListener);
			return;
		}

		bindRouteMessageSocketEvent();
	}
}
