package com.dalvarix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Starts the app under Robolectric against the server that the host setting names, and prints what
// its screen shows. Not one of the tests: run it by name, as the README says (-Dtest=StartApp).
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity app = TestHost.launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView web = app.findViewById(R.id.Navi);
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        } else if (web != null) {
            System.out.println("Web view: " + shadowOf(web).getLastLoadedUrl());
            System.out.println("User agent: " + web.getSettings().getUserAgentString());
        } else if (app.findViewById(R.id.Loading).getVisibility() == View.GONE) {
            System.out.println("The menu screen is up");
        } else {
            System.out.println("No answer from " + System.getProperty("host"));
        }
    }
}
