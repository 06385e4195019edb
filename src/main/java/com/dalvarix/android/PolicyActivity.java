/*
 * Shows one policy page chosen by the "policy" intent extra. The extra becomes the toolbar title
 * and is mapped to an HTML file under /assets/ on the configured host. The file is fetched as a
 * raw string through Retrofit and rendered in a TextView whose links open in Custom Tabs. The
 * progress spinner stays visible until the request either succeeds or fails, and both outcomes
 * then show the text view.
 */
package com.dalvarix.android;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class PolicyActivity extends AppCompatActivity {

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        Bundle extras = getIntent().getExtras();
        ProgressBar loading = findViewById(R.id.Loading);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Assumes the launching intent carries extras with "policy"; if the extras are null, this
        // line throws.
        toolbar.setTitle(extras.getString("policy"));
        final TextView txtPolicy = findViewById(R.id.PolicyText);

        // The scalars converter lets the response body arrive as a plain String instead of a
        // parsed object.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(System.getProperty("host", "https://www.sample-host.example"))
                .build();

        Interface_Web api = retrofit.create(Interface_Web.class);
        // An unmatched policy name leaves this empty, so the request goes to "/assets/" itself.
        String policyURL = "";
        switch (extras.getString("policy")) {
            case "Terms & Conditions":
            case "Bonus Terms & Conditions":
                policyURL = "terms.html";
                break;
            case "Privacy Policy":
                policyURL = "privacy-policy.html";
                break;
            case "Responsible Gaming":
                policyURL = "rg.html";
                break;
        }
        // A path with a leading slash resolves against the root of the host, not against any path
        // in the base URL.
        Call<String> call = api.getStringResponse("/assets/".concat(policyURL));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // Html.fromHtml turns the markup into styled text; linkifyHtml below makes its
                    // links clickable, and the listener returns true so each click opens only the
                    // Custom Tab.
                    txtPolicy.setText(Html.fromHtml(response.body()));
                    loading.setVisibility(View.GONE);
                    txtPolicy.setVisibility(View.VISIBLE);
                    BetterLinkMovementMethod method = BetterLinkMovementMethod.linkifyHtml(txtPolicy);
                    method.setOnLinkClickListener((textView, url) -> {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(txtPolicy.getContext(), R.color.black));
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(txtPolicy.getContext(), Uri.parse(url));
                        return true;
                    });
                } else {
                    // A non-2xx reply is passed to onFailure, so it shows the same fallback
                    // message as a network error.
                    onFailure(call, new Throwable(response.message()));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loading.setVisibility(View.GONE);
                txtPolicy.setText("The page could not be loaded.");
                txtPolicy.setVisibility(View.VISIBLE);
            }
        });
    }


    public interface Interface_Web {
        @GET
        Call<String> getStringResponse(@Url String url);
    }
}
