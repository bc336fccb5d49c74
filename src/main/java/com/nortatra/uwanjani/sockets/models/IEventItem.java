/*
 * Marker interface with no members, implemented by socket event payload types.
 */
package com.nortatra.uwanjani.sockets.models;

public interface IEventItem {
}
