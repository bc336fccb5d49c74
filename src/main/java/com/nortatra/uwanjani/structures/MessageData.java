/*
 * Holds a single message, a list of messages and a list of users together, with no behaviour of
 * its own.
 */
package com.nortatra.uwanjani.structures;

public class MessageData {

    public SabianMessage message;
    public SabianMessage[] messages;
    public SabianUser[] users;

}
