package com.dalvarix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void mainAndPolicyComeUp() throws Exception {
        TestHost.start("{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertTrue(main.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));

        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class,
                new Intent(main, PolicyActivity.class).putExtra("policy", "Privacy Policy")).setup().get();
        assertEquals("Privacy Policy", ((Toolbar) policy.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void joinLoginAndTicketLoadTheirPagesFromTheHost() throws Exception {
        String host = TestHost.start("{}");
        Map<Class<? extends PageActivity>, String> screens = Map.of(
                JoinActivity.class, "Join", LoginActivity.class, "Login", TicketActivity.class, "Ticket");
        for (Map.Entry<Class<? extends PageActivity>, String> screen : screens.entrySet()) {
            ActivityController<? extends PageActivity> controller = Robolectric.buildActivity(screen.getKey(),
                    new Intent(RuntimeEnvironment.getApplication(), screen.getKey())).setup();
            PageActivity page = controller.get();
            Toolbar toolbar = page.findViewById(R.id.toolbar);
            assertEquals(screen.getValue(), toolbar.getTitle());
            assertEquals(host + "/" + screen.getValue().toLowerCase(),
                    shadowOf((WebView) page.findViewById(R.id.page)).getLastLoadedUrl());
            TestHost.navigationButton(toolbar).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
