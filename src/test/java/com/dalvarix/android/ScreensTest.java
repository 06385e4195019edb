/*
 * Robolectric tests of the secondary screens against TestHost. They cover PolicyActivity fetching
 * its text and reporting failure when the host can't be reached. They also cover the three
 * PageActivity screens loading host plus path, with arrows that finish them. TestHost.start
 * returns its base URL, which the tests keep so they can restore the host property after pointing
 * it at a dead port.
 */
package com.dalvarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void policyShowsThePageTextFromTheHost() throws Exception {
        String host = TestHost.start("{}");
        // The policy extra both titles the screen and picks the document. TestHost echoes the
        // requested path, so /assets/terms.html in the text shows which file was fetched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra("policy", "Bonus Terms & Conditions");
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        Toolbar toolbar = policy.findViewById(R.id.toolbar);
        assertEquals("Bonus Terms & Conditions", toolbar.getTitle());
        TextView text = policy.findViewById(R.id.PolicyText);
        TestHost.idleUntil(() -> text.getVisibility() == View.VISIBLE);
        // TestHost's page shows as plain text: the link keeps only its label "more", and trim
        // drops any whitespace around it.
        assertEquals("Page /assets/terms.html more", text.getText().toString().trim());
        assertEquals(View.GONE, policy.findViewById(R.id.Loading).getVisibility());
        // Exactly one GET, with an empty body.
        assertEquals(List.of("GET /assets/terms.html "), TestHost.requests);
        TestHost.navigationButton(toolbar).performClick();
        assertTrue(policy.isFinishing());

        // With the host out of reach, the spinner stops and the page says so
        System.setProperty("host", "http://127.0.0.1:1");
        // The activity is set up while the host is unreachable. The property is restored only
        // afterwards, so this screen's request is expected to fail.
        PolicyActivity offline = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        System.setProperty("host", host);
        TextView message = offline.findViewById(R.id.PolicyText);
        TestHost.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        // The failure text replaces the page, and the spinner still stops.
        assertEquals("The page could not be loaded.", message.getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.Loading).getVisibility());
    }

    @Test
    public void joinLoginAndTicketLoadTheirPagesFromTheHost() throws Exception {
        String host = TestHost.start("{}");
        // Map.of gives no fixed iteration order, so each screen is checked on its own.
        Map<Class<? extends PageActivity>, String> screens = Map.of(
                JoinActivity.class, "Join", LoginActivity.class, "Login", TicketActivity.class, "Ticket");
        for (Map.Entry<Class<? extends PageActivity>, String> screen : screens.entrySet()) {
            ActivityController<? extends PageActivity> controller = Robolectric.buildActivity(screen.getKey(),
                    new Intent(RuntimeEnvironment.getApplication(), screen.getKey())).setup();
            PageActivity page = controller.get();
            Toolbar toolbar = page.findViewById(R.id.toolbar);
            assertEquals(screen.getValue(), toolbar.getTitle());
            // The expected URL is the host plus the lowercased title; for example, Join gives host
            // + "/join", which matches each subclass's path.
            assertEquals(host + "/" + screen.getValue().toLowerCase(),
                    shadowOf((WebView) page.findViewById(R.id.page)).getLastLoadedUrl());
            // The toolbar's navigation arrow must finish the screen.
            TestHost.navigationButton(toolbar).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
