/*
 * Join screen: the shared page screen titled Join, showing /join.
 */
package com.dalvarix.android;

public class JoinActivity extends PageActivity {
    public JoinActivity() {
        super("Join", "/join");
    }
}
