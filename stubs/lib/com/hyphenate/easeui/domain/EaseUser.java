// Plain stand-in for EaseUI's EaseUser (com.hyphenate.easeui.domain), for running under Robolectric:
// a chat contact known by its user name.
package com.hyphenate.easeui.domain;

public class EaseUser {

    private final String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
