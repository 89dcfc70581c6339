// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMCallManager (com.hyphenate.chat), for
// running under Robolectric: there are no calls here; it only names the incoming-call broadcast.
package com.hyphenate.chat;

public class EMCallManager {

    /** 来电广播的 action */
    private static final String INCOMING_CALL_ACTION = "com.hyphenate.chat.incomingcall";

    EMCallManager() {
    }

    /**
     * 有来电时发出的广播的 action
     */
    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }
}
