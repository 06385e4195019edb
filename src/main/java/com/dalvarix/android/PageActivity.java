/*
 * Subclasses pass a title and a path to the constructor. onCreate then inflates the shared layout,
 * titles the toolbar, makes its navigation arrow finish the screen, and loads the host plus that
 * path in a WebView with JavaScript on.
 */
package com.dalvarix.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

// A screen that shows one page of the site under a toolbar whose back arrow finishes it.
public abstract class PageActivity extends AppCompatActivity {
    private final String title;
    private final String path;

    protected PageActivity(String title, String path) {
        this.title = title;
        this.path = path;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(title);

        WebView page = findViewById(R.id.page);
        page.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        page.setWebViewClient(new WebViewClient());
        // The host system property, when set (TestHost sets it to its own server), replaces the
        // default base. The path is appended with no separator, so it must start with a slash, as
        // /join does.
        page.loadUrl(System.getProperty("host", "https://www.sample-host.example") + path);
    }
}
