/*
 * Shows one legal notice, chosen by the "notice-type" extra. onCreate sets the title and starts an
 * AssetToStringLoader with this activity as its result handler, then builds a WebView inside the
 * binding's frame. When the loader calls assetLoaded, matching string-resource text is put into
 * the HTML asset at the body marker, the result is loaded into the WebView and the progress bar is
 * hidden. Links in the page pass through handleUrl, which turns the privacy URI into a new
 * instance of this activity showing the privacy notice.
 */
package org.calnolin.scan.application.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import java.util.Calendar;

import org.calnolin.scan.application.R;
import org.calnolin.scan.application.databinding.CalnolinEulaActivityBinding;
import org.calnolin.scan.application.helpers.AssetToStringLoader;
import org.calnolin.scan.application.helpers.RtlHelper;

import timber.log.Timber;

/**
 * LegalNoticeActivity displays various types of legal notices
 */
public class LegalNoticeActivity extends AppCompatActivity implements AssetToStringLoader.ResultHandler
{
    /**
     * Marker in the loaded HTML asset that assetLoaded replaces with the text from
     * getContentToDisplay.
     */
    private static final String CALNOLIN_BODY_TAG = "%BODY%";
    public static final String EXTRA_TYPE = "notice-type";

    /**
     * Passed to the analytics text as a format argument, so a link using it in that text is caught
     * by handleUrl instead of being loaded by the WebView.
     */
    private static final String PRIVACY_URI = "uri://privacy";
    private WebView mWebView;
    private CalnolinEulaActivityBinding binding;

    @Override public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        binding = CalnolinEulaActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final String type = getIntent().getStringExtra(EXTRA_TYPE);
        loadLicenseText(type);
        setupTitle(type);

        // If creating the WebView with the activity context throws Resources.NotFoundException, it
        // is created again with the application context.
        try
        {
            mWebView = new WebView(this);
        }
        catch (final Resources.NotFoundException ex)
        {
            Timber.w("Creating WebView instance with application context");
            mWebView = new WebView(getApplicationContext());
        }

        // Dark rendering is forced only when the WebView supports the feature and the current
        // configuration is in night mode.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
            && isNightMode())
        {
            WebSettingsCompat.setForceDark(mWebView.getSettings(),
                                           WebSettingsCompat.FORCE_DARK_ON);
        }

        binding.webViewFrame.addView(mWebView);
        final WebSettings webSettings = mWebView.getSettings();

        webSettings.setUseWideViewPort(true); // Enlarge content to fit available space
        webSettings.setLoadWithOverviewMode(true); // Fit content to available space
        webSettings.setBuiltInZoomControls(true); // Enable zoom
        webSettings.setDisplayZoomControls(false); // Hide zoom controls

        mWebView.setWebViewClient(new WebViewClient()
        {
            // Platforms before Lollipop call this overload and later ones call the request-based
            // overload below; both send the URL to handleUrl, so link handling stays the same on
            // every version.
            @SuppressWarnings("deprecation")
            @Override public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                return handleUrl(url);
            }

            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            @Override public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request)
            {
                return handleUrl(request.getUrl().toString());
            }

            // Only an exact match of the privacy URI is intercepted. It opens this activity again
            // with type "privacy", and returning true keeps the WebView from loading it; false
            // lets the WebView load any other URL itself.
            private boolean handleUrl(final String url)
            {
                if(url.equals(PRIVACY_URI))
                {
                    final Intent intent = new Intent(LegalNoticeActivity.this, LegalNoticeActivity.class)
                                            .putExtra(EXTRA_TYPE, "privacy");
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });
    }

    @JavascriptInterface
    public boolean isNightMode()
    {
        // Keeps only the night bits of uiMode and compares them with UI_MODE_NIGHT_YES, so both an
        // undefined mode and a not-night mode give false.
        return (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private void loadLicenseText(final String type)
    {
        new AssetToStringLoader(this, this).execute(type);
    }

    private void setupTitle(final String type)
    {
        // A null type, or a type matching none of the four cases, leaves the activity's default
        // title in place.
        if(type == null)
        {
            return;
        }
        switch (type)
        {
            case "analytics":
                setTitle(R.string.calnolin_analytics_statement);
                break;
            case "privacy":
                setTitle(R.string.calnolin_privacy_statement);
                break;
            case "open-source-licenses":
                setTitle(R.string.calnolin_open_source_title);
                break;
            case "eula":
                setTitle(R.string.calnolin_eula_information_title);
                break;
        }
    }

    /**
     * The home (up) button goes back, then the call still falls through to super, whose result is
     * returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override public void assetLoaded(final String assetName, final String assetContent)
    {
        // For "open-source-licenses" and any unknown name the body is null, and the asset is shown
        // unchanged. Otherwise RtlHelper adjusts the body's text direction before it replaces the
        // marker.
        final String body = getContentToDisplay(assetName);
        final String htmlData;
        if (body != null)
        {
            htmlData = assetContent.replace(CALNOLIN_BODY_TAG, RtlHelper.adjustHtmlTextDirection(this, body));
        }
        else
        {
            htmlData = assetContent;
        }
        // The HTML is given inline with no base URL and is declared as utf-8.
        mWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        binding.loadingProgressBar.setVisibility(View.GONE);
    }

    private String getContentToDisplay(final String assetName)
    {
        switch (assetName)
        {
            case "analytics":
                return getString(R.string.analytics_text, PRIVACY_URI);
            case "privacy":
                return getString(R.string.calnolin_privacy_text);
            case "eula":
                // The current year from Calendar is passed as the format argument of the EULA
                // text.
                return getString(R.string.calnolin_eula_text, Calendar.getInstance().get(Calendar.YEAR));
            default:
                return null;
        }
    }

}
