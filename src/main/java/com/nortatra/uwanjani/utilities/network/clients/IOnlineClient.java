/*
 * Contract for a client that sends the request a handler describes.
 */
package com.nortatra.uwanjani.utilities.network.clients;

import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler;

public interface IOnlineClient
{
	public void load(SabianOnlineHandler sabianOnlineHandler);
}
