/*
 * Runs the app's main screen. On each resume it posts the device's stored UUID to a remote
 * endpoint until a request succeeds, and the JSON reply (userSettings) decides whether to keep the
 * native drawer layout or swap in a WebView layout and load a start URL. The WebView clients share
 * the volatile inGame flag, which they set and clear by matching URLs against prefix lists from
 * userSettings. That flag picks the script run when the loading overlay hides, how long the hide
 * is delayed, and whether Back shows an exit prompt. browser, loading, loadingBar and the timer
 * are created only in ShowFooter, which runs only from the network response, so every WebView
 * callback depends on that response having arrived.
 */
package com.dalvarix.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements Toolbar.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Request code that links startActivityForResult in onShowFileChooser to the check in
     * onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE = 100;

    private ConstraintLayout loading;
    private ProgressBar loadingBar;
    private WebView browser;

    /**
     * Becomes false when the server reply contains sessionId; after that, onResume stops fetching
     * and WebView state is neither saved nor restored.
     */
    private Boolean isApp = true;
    /**
     * isLoaded turns true once the start URL is loaded. isBusy blocks a second request while one
     * is in flight and is cleared only on a network error, so a failed fetch is retried on the
     * next resume.
     */
    private Boolean isLoaded = false;
    private Boolean isBusy = false;
    /**
     * Volatile because shouldInterceptRequest reads and writes it on a WebView background thread,
     * while the other callbacks use the main thread.
     */
    private volatile Boolean inGame = false;
    private Boolean isTablet;
    private RelativeLayout startCover;
    /**
     * Parsed server reply, null until the response arrives; code reads the keys cID, jID, gIDs,
     * eIDs, tIDs, eID, eeID, qID, sID, bID, uA, vID and sessionId from it.
     */
    private JSONObject userSettings;
    private SharedPreferences settings;

    /**
     * Posts the delayed call to hideLoadingViewNow; a removeCallbacks before each post keeps at
     * most one hide pending.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;

    /**
     * Pending file-chooser callback from the page; it is answered once and then set back to null.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private Context root;

    /**
     * Screen size values inside the mask are ordered small to xlarge, so >= LARGE is true for both
     * large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the overlay and arms a fallback hide after 8000 ms, so the overlay still clears if no
     * progress callback reschedules it.
     */
    private void showLoadingView() {
        timerHandler.removeCallbacks(timerRunnable);
        loading.setVisibility(View.VISIBLE);
        timerHandler.postDelayed(timerRunnable, 8000);
    }

    /**
     * Does not hide at once; it replaces any pending hide with one firing after millis. A later
     * onProgressChanged cancels it again, so the overlay stays up until progress stops changing
     * for that long.
     */
    private void hideLoadingView(Integer millis) {
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, millis);
    }

    /**
     * Hides the overlay and resets the bar to 0 before running a script: cID inside a game, jID
     * otherwise. If the key is missing, the exception is logged and the overlay stays hidden.
     */
    private void hideLoadingViewNow() {
        loading.setVisibility(View.GONE);
        loadingBar.setProgress(0);

        try {
            if (inGame) {
                runScript(userSettings.getString("cID"));
            } else {
                runScript(userSettings.getString("jID"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SplashScreen API requires installSplashScreen before super.onCreate. This builds only
     * the native toolbar-and-drawer shell; the WebView layout comes later from ShowFooter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);

        setTheme(R.style.Theme_Casino);
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences("Casino", MODE_PRIVATE);
        isTablet = MainActivity.isTablet(this);
        setContentView(R.layout.activity_main);
        startCover = findViewById(R.id.Loading);

        Toolbar menubar = findViewById(R.id.topAppBar);
        menubar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        menubar.setOnMenuItemClickListener(this);

        View bar = findViewById(R.id.appBarLayout);
        // Raises the app bar above its siblings so overlapping views cannot cover it.
        bar.bringToFront();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The two string resources are used as the accessibility descriptions for opening and
        // closing the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, menubar, R.string.btn_join, R.string.bonus_offer) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Rebuilds the options menu each time the drawer opens or closes.
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Returns false for every item, including login, so the click is not reported as consumed.
     */
    public boolean onMenuItemClick (MenuItem item) {
        if (item.getItemId() == R.id.login) {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        return false;
    }

    public boolean isGameLoading(String url) {
        Boolean flag = false;
        try {
            JSONArray gIDs = userSettings.getJSONArray("gIDs");
            for (int i = 0; i < gIDs.length(); i++) {
                if (url.startsWith(gIDs.getString(i))) {
                    flag = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Same prefix scan as isGameLoading but over eIDs, logging each prefix it checks.
     */
    public boolean isGameLeaving(String url) {
        Boolean flag = false;
        try {
            JSONArray eIDs = userSettings.getJSONArray("eIDs");
            for (int i = 0; i < eIDs.length(); i++) {
                Log.d("TESTING", "isGameLeaving: " + eIDs.getString(i));
                if (url.startsWith(eIDs.getString(i))) {
                    flag = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Substring match rather than prefix match, so a tIDs entry such as "help" matches anywhere in
     * the URL.
     */
    public boolean showTab(String url) {
        Boolean flag = false;
        try {
            JSONArray tIDs = userSettings.getJSONArray("tIDs");
            for (int i = 0; i < tIDs.length(); i++) {
                if (url.contains(tIDs.getString(i))) {
                    flag = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Does nothing when no name is stored (the default is ""). It posts to the UI thread because
     * it is also called from the JavaScript bridge thread, and evaluateJavascript has to run on
     * the UI thread.
     */
    public void setUsername() {
        if (!settings.getString("username", "").isEmpty()) {
            Log.d("TESTING", "setUsername: " + settings.getString("username", ""));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Quote the stored name as a JS string literal
                    runScript("_setUsername(" + JSONObject.quote(settings.getString("username", "")) + ");");
                }
            });
        }
    }

    /**
     * parseResult gives null for a cancelled pick. The callback is cleared after delivery so the
     * page is never answered twice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode != REQUEST_SELECT_FILE) {
            return;
        }

        if (uploadMessage == null) {
            return;
        }

        uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
        uploadMessage = null;
    }

    /**
     * Replaces the whole content view with the WebView layout and creates the fields the WebView
     * callbacks use; it must run before anything touches browser, loading, loadingBar or
     * timerHandler.
     */
    public void ShowFooter() {
        setContentView(R.layout.footer_bar);
        root = this;

        isTablet = MainActivity.isTablet(this);

        loading = findViewById(R.id.loadingView);

        loadingBar = findViewById(R.id.loadingBar);
        loadingBar.setVisibility(View.VISIBLE);

        browser = findViewById(R.id.Navi);
        browser.getSettings().setJavaScriptEnabled(true);
        // Exposes WebAppInterface to page scripts as the global Android object, so pages can call
        // Android.webSend.
        browser.addJavascriptInterface(new WebAppInterface(), "Android");
        // Together with multiple-window support, this sends window.open calls to onCreateWindow
        // instead of loading them in place.
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setSupportMultipleWindows(true);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setSaveFormData(false);
        browser.getSettings().setMinimumFontSize(1);
        browser.getSettings().setMinimumLogicalFontSize(1);
        browser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        browser.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Remote WebView debugging is turned on only for builds flagged debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager.getInstance().setAcceptThirdPartyCookies(browser, true);
        browser.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                hideLoadingViewNow();
            }
        };

        browser.setWebChromeClient(new WebChromeClient() {
            // Any earlier pending callback is answered with null so that chooser does not hang,
            // and the new one is kept for onActivityResult. Returning false when no activity can
            // handle the intent tells WebView that no chooser was shown.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = fileChooserParams.createIntent();

                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    return false;
                }

                return true;
            }

            // The popup gets a fresh WebView whose client handles its navigations. Non-empty URLs
            // starting with eID load in that WebView and set the main bar to 10; any other URL
            // opens in a Custom Tab. It returns true in every case, so WebView never loads the URL
            // itself.
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.d("TESTING", "onCreateWindow");
                WebView newWebView = new WebView(MainActivity.this);

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!url.isEmpty()) {
                            try {
                                if (url.startsWith(userSettings.getString("eID"))) {
                                    loadingBar.setProgress(10);
                                    view.loadUrl(url);
                                } else {
                                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                    builder.setToolbarColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                                    CustomTabsIntent customTabsIntent = builder.build();
                                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        return true;
                    }
                });

                // WebView routes the popup only after the new view is set on the message's
                // transport and the message is sent back.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }

            // Each update cancels the pending hide. At 100 it runs the jID script and schedules
            // the hide after 2000 ms in a game or 750 ms otherwise. Values of 10 or less are not
            // drawn, so the bar never falls below the 10 set when a load starts.
            public void onProgressChanged(WebView view, int newProgress) {
                timerHandler.removeCallbacks(timerRunnable);

                if (view.getProgress() > 10) {
                    loadingBar.setProgress(view.getProgress());
                }

                if (view.getProgress() == 100) {
                    try {
                        runScript(userSettings.getString("jID"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    hideLoadingView(inGame ? 2000 : 750);
                }
            }
        });

        browser.setWebViewClient(new WebViewClient() {
            // Unlike the other callbacks, this one overwrites inGame with the game-prefix test, so
            // navigating to any non-game URL clears it. A URL ending in /login triggers username
            // injection.
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                inGame = isGameLoading(url);
                Log.d("TESTING", "doUpdateVisitedHistory: " + url);

                if (url.endsWith("/login")) {
                    setUsername();
                }
            }

            // Can only switch inGame on from the URL. It switches it off only when the URL starts
            // with eeID and is not itself a game URL; for example, an eeID URL that also matches a
            // gIDs prefix keeps the flag set.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("TESTING", "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);


                if (!inGame) {
                    inGame = isGameLoading(url);
                }

                try {
                    if (url.startsWith(userSettings.getString("eeID"))) {
                        if (inGame && !isGameLoading(url)) {
                            // Exit is complete
                            inGame = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("TESTING", "shouldOverrideUrlLoading: " + url);
                if (!inGame) {
                    inGame = isGameLoading(url);
                }

                try {
                    if (url.startsWith(userSettings.getString("eeID"))) {
                        if (inGame && !isGameLoading(url)) {
                            // Exit is complete
                            inGame = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The scheme checks run before showTab, so a tel: or mailto: URL that also
                // contains a tIDs entry still goes to the dialer or mail app.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.contains("mailto:")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else if (showTab(url)) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
                    return true;
                }

                // For ordinary links, the bar is primed at 10 before loading; the overlay is shown
                // only outside games, so game navigation stays uncovered.
                Log.d("TESTING", "shouldOverrideUrlLoading ELSE");
                loadingBar.setProgress(10);
                view.loadUrl(url);

                if (!inGame) {
                    showLoadingView();
                }

                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Determine if we are entering or exiting a game
                String url = request.getUrl().toString();

                try {
                    if (!inGame) {
                        inGame = isGameLoading(url);
                    }

                    // Both tests can fire in one call: a URL matching a gIDs prefix and an eIDs
                    // prefix sets inGame and then clears it right away.
                    if (inGame && isGameLeaving(url)) {
                        // About to leave a game
                        inGame = false;
                    }

                    if (!inGame) {
                        // An exact match on the qID URL outside a game hides the overlay at once
                        // instead of waiting for the timer.
                        if (url.equals(userSettings.getString("qID"))) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingViewNow();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    /**
     * Never calls super, so outside a game Back does nothing: it neither finishes the activity nor
     * walks WebView history.
     */
    public void onBackPressed() {
        Log.d("TESTING", "onBackPressed (inGame): " + inGame);
        if (inGame) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Fun Casino");
            builder.setMessage("Exit game and return to lobby?").setCancelable(false)
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();

                            try {
                                // inGame is cleared before loading the sID URL, so the following
                                // callbacks treat the load as a lobby page.
                                inGame = false;
                                loadingBar.setProgress(10);
                                browser.loadUrl(userSettings.getString("sID"));
                                showLoadingView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Annotated methods can be called from page JavaScript and run on a WebView-owned thread
     * rather than the main thread.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void webSend(String msg) {
            // Expects a JSON object with a "msg" selector. Malformed JSON, a missing key or an
            // unknown selector only logs or does nothing. An empty username is not saved, and
            // commit writes synchronously.
            try {
                JSONObject json = new JSONObject(msg);
                if(json.has("msg")) {
                    switch (json.getString("msg")) {
                        case "save_username":
                            Log.d("TESTING", "save_username: " + json.getString("username"));
                            if (!json.getString("username").isEmpty()) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("username", json.getString("username"));
                                editor.commit();
                            }
                            break;
                        case "get_username":
                            setUsername();
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fire-and-forget: the script's result is discarded, and the call must be made on the UI
     * thread.
     */
    private void runScript(String script) {
        browser.evaluateJavascript(script,null);
    }

    /**
     * Only WebView state is saved, and only while the WebView layout exists and isApp is still
     * true.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!isApp || browser == null) { return; }
        browser.saveState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!isApp || browser == null) { return; }
        browser.restoreState(savedInstanceState);
    }

    /**
     * The fetch starts here rather than in onCreate so it is retried on every return to the
     * foreground until it succeeds. For example, a failed first request clears isBusy, and the
     * next resume sends a new one.
     */
    protected void onResume() {
        super.onResume();
        if (!isApp) { return; }

        if (!isLoaded) {
            if (!isBusy) {
                isBusy = true;
                getIPLocation();
            }
        }
    }

    /**
     * The dialog cannot be dismissed; its only button ends the whole process through System.exit.
     */
    public void notAuthorized() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Fun Casino");
        builder.setMessage("Sorry, you can't use this app from your current location.")
                .setCancelable(false)
                .setNegativeButton("QUIT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        System.exit(0);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Generated on first use and then read back from preferences, so every request sends the same
     * id.
     */
    public String getUUID() {
        String uuid = settings.getString("UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UUID", uuid);
            editor.commit();
        }
        return uuid;
    }

    /**
     * Posts {"u": uuid} as JSON to the host named by the "host" system property, or the default
     * host. A reply with sessionId keeps the native shell, hides the cover and clears isApp; any
     * other reply builds the WebView layout. Then bID "blo" shows the block dialog, and otherwise,
     * only while isApp is true, the WebView is configured and loads the vID URL.
     */
    public void getIPLocation() {
        try {
            JSONObject postData = new JSONObject();
            postData.put("u", getUUID());

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    System.getProperty("host", "https://www.sample-host.example") + "/assets/api_android_v2.php?v=2.1",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                userSettings = new JSONObject(response);
                                if (userSettings.has("sessionId")) {
                                    isApp = false;
                                    startCover.setVisibility(View.GONE);
                                } else {
                                    ShowFooter();
                                }

                                if (userSettings.getString("bID").equals("blo")) {
                                    notAuthorized();
                                } else if (isApp) {
                                    // Centres the overlay horizontally; the cast assumes its
                                    // parent is a RelativeLayout.
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loading.getLayoutParams();
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    loading.setLayoutParams(params);

                                    isLoaded = true;
                                    loadingBar.setProgress(10);
                                    // Both branches apply the same uA value, so the user agent
                                    // does not depend on the tablet check.
                                    if (isTablet) {
                                        browser.getSettings().setUserAgentString(userSettings.getString("uA"));
                                    } else {
                                        browser.getSettings().setUserAgentString(userSettings.getString("uA"));
                                    }
                                    browser.loadUrl(userSettings.getString("vID"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Clears isBusy while isLoaded stays false, so onResume sends the
                            // request again later.
                            isBusy = false;
                        }
                    }
            ) {
                @Override
                public byte[] getBody () throws AuthFailureError {
                    try {
                        return postData.toString().getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Each call builds a new request queue on the application context.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The four policy items share PolicyActivity and differ only in the "policy" extra, which that
     * screen uses as its title and as its switch key, so these strings must match its cases
     * exactly. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {
            case R.id.menuitem_join:
                intent = new Intent(MainActivity.this, JoinActivity.class);
                startActivity(intent);
                break;

            case R.id.menuitem_terms:
                intent = new Intent(MainActivity.this, PolicyActivity.class);
                intent.putExtra("policy", "Terms & Conditions");
                startActivity(intent);
                break;

            case R.id.menuitem_bonus:
                intent = new Intent(MainActivity.this, PolicyActivity.class);
                intent.putExtra("policy", "Bonus Terms & Conditions");
                startActivity(intent);
                break;

            case R.id.menuitem_policy:
                intent = new Intent(MainActivity.this, PolicyActivity.class);
                intent.putExtra("policy", "Privacy Policy");
                startActivity(intent);
                break;

            case R.id.menuitem_rg:
                intent = new Intent(MainActivity.this, PolicyActivity.class);
                intent.putExtra("policy", "Responsible Gaming");
                startActivity(intent);
                break;

            case R.id.menuitem_ticket:
                intent = new Intent(MainActivity.this, TicketActivity.class);
                startActivity(intent);
                break;

            case R.id.menuitem_login:
                intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                break;
        }

        return true;
    }
}
