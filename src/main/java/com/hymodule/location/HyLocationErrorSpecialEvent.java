/*
 * Event carrying the caller's tag when a one-off location request cannot start.
 */
package com.hymodule.location;

public class HyLocationErrorSpecialEvent {

    private final String tag;

    public HyLocationErrorSpecialEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
