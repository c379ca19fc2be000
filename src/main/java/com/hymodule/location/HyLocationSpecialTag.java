/*
 * Event carrying the caller's tag once a one-off location fix arrives.
 */
package com.hymodule.location;

public class HyLocationSpecialTag {

    private final String mTag;

    public HyLocationSpecialTag(String tag) {
        mTag = tag;
    }

    public String getmTag() {
        return mTag;
    }
}
