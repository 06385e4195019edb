/*
 * Robolectric tests of MainActivity in web mode. They drive its WebViewClient, WebChromeClient and
 * the Android JavaScript bridge directly instead of through real page loads. Before each test,
 * startInWebMode restarts TestHost with the shared SITE answer and launches the app. It then
 * caches the controller, the activity, the Navi web view and its client. Tests call client
 * callbacks with chosen URLs. They then read shadows for the last loaded URL, the evaluated
 * JavaScript, started intents and dialogs.
 */
package com.dalvarix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;

// In web mode, through the clients and the bridge that MainActivity sets on its web view.
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * Set fresh for each test by startInWebMode; configurationChange and recreate go through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity app;
    private WebView web;
    private WebViewClient client;

    @Before
    public void startInWebMode() throws Exception {
        TestHost.start(MainActivityTest.SITE);
        controller = TestHost.launch();
        app = controller.get();
        web = app.findViewById(R.id.Navi);
        client = shadowOf(web).getWebViewClient();
    }

    /**
     * A WebResourceRequest proxy whose every method returns the parsed URL, so it serves callers
     * that read only getUrl.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    /**
     * Pops the next started intent, so each call consumes one; it returns null when none was
     * started.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Visibility of the loading cover over the web view.
     */
    private int cover() {
        return app.findViewById(R.id.loadingView).getVisibility();
    }

    @Test
    public void linksGoToTheDialerTheMailAppACustomTabOrTheWebView() {
        // tel: links are consumed and open the dialer with ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:555"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.example"));
        assertEquals("mailto:a@b.example", started().getDataString());
        // The /help path is listed in SITE's tIDs, so this link opens in a custom tab, which the
        // session extra identifies.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://site/help/faq"));
        assertTrue(started().hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // Hides the cover first, to show that an in-site link brings it back while the same web
        // view loads it.
        app.findViewById(R.id.loadingView).setVisibility(View.GONE);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://site/news"));
        assertNull(started());
        assertEquals("http://site/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, cover());
    }

    @Test
    public void backInAGameAsksToReturnToTheLobby() {
        // A URL under gIDs puts the app in a game, so back asks before leaving.
        client.shouldOverrideUrlLoading(web, "http://site/game/1");
        app.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game and return to lobby?", shadowOf(ask).getMessage());
        // The negative answer stays in the game; idling lets the dialog close before the next
        // back.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog on the second back shows that the game state survived the refusal.
        assertNotSame(ask, again);
        // The positive answer loads the lobby URL and ends the game state, so the following back
        // shows no new dialog.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://site/lobby", shadowOf(web).getLastLoadedUrl());
        app.onBackPressed();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());

        client.shouldOverrideUrlLoading(web, "http://site/game/2");
        // Intercepting a request under eIDs also ends the game state.
        client.shouldInterceptRequest(web, request("http://site/lobby/x"));
        app.onBackPressed();
        client.shouldOverrideUrlLoading(web, "http://site/game/3");
        // Starting the page at eeID ends it as well; back then shows no dialog and doesn't finish
        // the activity.
        client.onPageStarted(web, "http://site/exit", null);
        app.onBackPressed();
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(app.isFinishing());
    }

    @Test
    public void popUpsLoadSiteLinksAndOpenOthersInACustomTab() {
        // A transport message like the one WebView sends; onCreateWindow puts the new pop-up web
        // view into it.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView popUp = transport.getWebView();
        WebViewClient popUpClient = shadowOf(popUp).getWebViewClient();

        // Links under eID load inside the pop-up. Other links start an external view whose data is
        // the URL.
        popUpClient.shouldOverrideUrlLoading(popUp, "http://site/pop/cashier");
        assertEquals("http://site/pop/cashier", shadowOf(popUp).getLastLoadedUrl());
        assertNull(started());
        popUpClient.shouldOverrideUrlLoading(popUp, "https://elsewhere.example/");
        assertEquals("https://elsewhere.example/", started().getDataString());
    }

    @Test
    public void theBridgeKeepsTheUsernameAndGivesItToThePage() {
        // The bridge is registered as Android, and its webSend takes JSON messages.
        MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        // The saved name contains quotes, which must come back escaped inside the script string.
        bridge.webSend("{\"msg\":\"save_username\",\"username\":\"Ann \\\"A\\\"\"}");
        // A history update hands the saved name to the page through _setUsername.
        client.doUpdateVisitedHistory(web, "http://site/login", false);
        assertEquals("_setUsername(\"Ann \\\"A\\\"\");", shadowOf(web).getLastEvaluatedJavascript());

        bridge.webSend("{\"msg\":\"save_username\",\"username\":\"Bob\"}");
        // An empty name doesn't replace Bob, and get_username asks for the stored name directly.
        bridge.webSend("{\"msg\":\"save_username\",\"username\":\"\"}");
        bridge.webSend("{\"msg\":\"get_username\"}");
        assertEquals("_setUsername(\"Bob\");", shadowOf(web).getLastEvaluatedJavascript());
    }

    // Robolectric has no WebView provider: this stands in for its reading of the chooser's result.
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * RESULT_OK with data gives a one-URI array; anything else gives null, which the page
         * reads as a cancel.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileUploadHandsThePickOrTheCancelToThePage() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // One-slot holder, because the lambda can only write through an effectively final
        // reference.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> picked[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };

        assertTrue(chrome.onShowFileChooser(web, page, params));
        // receiveResult matches the request by this intent, so the cancel round below reuses it.
        Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
        shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertArrayEquals(new Uri[] {Uri.parse("content://files/1")}, picked[0]);

        assertTrue(chrome.onShowFileChooser(web, page, params));
        shadowOf(app).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancel must still call back, handing the page null.
        assertNull(picked[0]);

        // With checkActivities on, starting an intent that no activity handles fails. The test
        // expects false rather than an exception.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chrome.onShowFileChooser(web, page, params));
    }

    @Test
    public void qidHidesTheCoverAndThePageSurvivesRotationAndRecreation() {
        assertEquals(View.VISIBLE, cover());
        // Intercepting the qID script hides the cover without any progress report.
        client.shouldInterceptRequest(web, request("http://site/ready.js"));
        assertEquals(View.GONE, cover());

        client.shouldOverrideUrlLoading(web, "http://site/news");
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange keeps the same activity instance, so the web view keeps the loaded
        // page across rotation.
        controller.configurationChange(landscape);
        assertSame(app, controller.get());
        assertEquals("http://site/news", shadowOf(web).getLastLoadedUrl());

        // Recreating, both this web-mode activity and a fresh launch, must finish without
        // throwing; no state is asserted.
        controller.recreate();
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
    }
}
