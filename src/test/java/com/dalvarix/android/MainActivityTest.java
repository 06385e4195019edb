/*
 * Robolectric tests of MainActivity's launch paths against TestHost: registration with a stored
 * UUID and its retry, web mode built from the settings answer, the blocked dialog, and menu mode
 * with its drawer and links. Each test picks the registration answer with TestHost.start and then
 * calls TestHost.launch. launch runs the main looper until a dialog, the web view or the finished
 * menu appears. The assertions then read Robolectric shadows for loaded URLs, evaluated script,
 * dialogs and started intents.
 */
package com.dalvarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String SITE = "{'bID':'ok','uA':'TestAgent','vID':'http://site/lobby','sID':'http://site/lobby',"
            + "'jID':'lobby()','cID':'game()','qID':'http://site/ready.js','gIDs':['http://site/game'],"
            + "'eIDs':['http://site/lobby'],'eeID':'http://site/exit','eID':'http://site/pop','tIDs':['/help']}";

    // The web view's progress, as the page would report it (Robolectric's web view reports none).
    static void progress(WebView web, int progress) throws Exception {
        // Keeps the real provider so that every call except getProgress still reaches it.
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        // Swaps the WebView's private provider for a proxy, so that getProgress returns the given
        // value.
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> method.getName().equals("getProgress") ? progress : method.invoke(provider, args)));
        // Then tells the chrome client the same value, as a loading page would.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
    }

    @Test
    public void registersWithTheSameUuidAtEachStart() throws Exception {
        TestHost.start(SITE);
        TestHost.launch();
        TestHost.launch();
        // Both launches must reuse the UUID kept in the Casino preferences, so the two recorded
        // POSTs are identical.
        String uuid = RuntimeEnvironment.getApplication().getSharedPreferences("Casino", 0).getString("UUID", null);
        assertNotNull(uuid);
        String post = "POST /assets/api_android_v2.php?v=2.1 {\"u\":\"" + uuid + "\"}";
        assertEquals(List.of(post, post), TestHost.requests);

        // A registration that fails is tried again when the app resumes
        String host = System.getProperty("host");
        // Points the host at a loopback port where the test expects nothing to listen, so this
        // registration fails.
        System.setProperty("host", "http://127.0.0.1:1");
        ActivityController<MainActivity> offline = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until isBusy is false, which means the failed request has finished. Only then is
        // the host restored, so the retry reaches TestHost.
        TestHost.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(offline.get(), "isBusy"));
        System.setProperty("host", host);
        // Pausing and resuming should register again; a third POST with the same UUID shows it
        // did.
        offline.pause().resume();
        TestHost.idleUntil(() -> offline.get().findViewById(R.id.Navi) != null);
        assertEquals(List.of(post, post, post), TestHost.requests);
    }

    @Test
    public void webModeLoadsTheSiteAndHidesTheCoverWhenThePageIsDone() throws Exception {
        TestHost.start(SITE);
        MainActivity app = TestHost.launch().get();
        WebView web = app.findViewById(R.id.Navi);
        assertEquals("http://site/lobby", shadowOf(web).getLastLoadedUrl());
        assertEquals("TestAgent", web.getSettings().getUserAgentString());
        assertEquals(View.VISIBLE, app.findViewById(R.id.loadingView).getVisibility());

        // Reports loading at 100, then gives the looper 750 ms so any delayed hiding of the cover
        // can run before the checks.
        progress(web, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertEquals(View.GONE, app.findViewById(R.id.loadingView).getVisibility());
        assertEquals("lobby()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void blockedShowsTheDialogInWebAndMenuMode() throws Exception {
        // Blocked answer both without and with a sessionId, so both the web path and the menu path
        // show the dialog. Each round restarts TestHost with the new answer.
        for (String answer : List.of("{'bID':'blo'}", "{'bID':'blo','sessionId':'s'}")) {
            TestHost.start(answer);
            TestHost.launch();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Sorry, you can't use this app from your current location.", shadowOf(dialog).getMessage());
        }
    }

    @Test
    public void sessionKeepsTheMenuWhoseDrawerAndItemsOpenTheScreens() throws Exception {
        // A sessionId with no web fields gives menu mode: no Navi web view, and the spinner gone.
        TestHost.start("{'bID':'ok','sessionId':'s'}");
        MainActivity app = TestHost.launch().get();
        assertEquals(View.GONE, app.findViewById(R.id.Loading).getVisibility());
        assertNull(app.findViewById(R.id.Navi));

        DrawerLayout drawer = app.findViewById(R.id.drawer_layout);
        Toolbar toolbar = app.findViewById(R.id.topAppBar);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The toolbar's navigation button should open the drawer; one second of looper time lets
        // its slide run.
        TestHost.navigationButton(toolbar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the drawer's slide, which Robolectric doesn't draw
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        ((NavigationView) app.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuitem_policy, 0);
        // The policy item starts PolicyActivity, with the policy extra naming the document to
        // show.
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("Privacy Policy", policy.getStringExtra("policy"));

        // The toolbar's login action starts LoginActivity.
        toolbar.getMenu().performIdentifierAction(R.id.login, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
