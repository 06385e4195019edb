/*
 * Login screen: the shared page screen titled Login, showing /login.
 */
package com.dalvarix.android;

public class LoginActivity extends PageActivity {
    public LoginActivity() {
        super("Login", "/login");
    }
}
