/*
 * Empty event: its type alone is the message.
 */
package com.hy.mainui.events;

public class TabWeatherLocationEvent {
}
