/*
 * Empty event: its type alone is the message.
 */
package com.hyui.mainsdk.events;

public class RequestLocationPermissionEvent {
}
