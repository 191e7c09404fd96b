/*
 * Checks that each link on the agreement screen opens LegalNoticeActivity and that the opened
 * notice loads the expected HTML into its web view. A test builds MainActivity, clicks a link to
 * capture the intent it starts, builds the notice activity from that intent, and then waits until
 * the shadow web view has recorded a loadDataWithBaseURL call. The analytics notice is also
 * checked for its inner privacy link: its web view client must take over that URL and start
 * another notice activity instead of loading the page.
 */
package org.calnolin.scan.application.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Calendar;

import org.calnolin.scan.application.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The legal notices the agreement at the app's first start links to. */
@RunWith(RobolectricTestRunner.class)
public class LegalNoticeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.freshStatics();
    }

    /** Opens the notice the intent names and returns the page its web view was given. */
    private static String render(Intent intent) throws Exception {
        LegalNoticeActivity notice = Robolectric.buildActivity(LegalNoticeActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(web(notice));
        // The page data may arrive after setup returns, so the test polls until the shadow records
        // it instead of reading null.
        TestSupport.waitUntil(() -> webView.getLastLoadDataWithBaseURL() != null);
        // The title and body are joined by a newline so callers can check the title with
        // startsWith and the body with contains on one string.
        return notice.getTitle() + "\n" + webView.getLastLoadDataWithBaseURL().data;
    }

    private static WebView web(LegalNoticeActivity notice) {
        // The web view has no id of its own; it is reached as the first child of the webViewFrame
        // container, so the casts fail if that layout changes.
        return (WebView) ((ViewGroup) notice.findViewById(R.id.webViewFrame)).getChildAt(0);
    }

    private Intent follow(MainActivity main, int link) {
        TestSupport.clickLink(main.findViewById(link));
        // getNextStartedActivity takes the intent off the queue, so each follow call sees only
        // what its own click started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LegalNoticeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void agreementLinksShowTheEulaPrivacyAndAnalyticsStatements() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup run before any link is clicked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        String eula = render(follow(main, R.id.txt_license_agreement));
        assertTrue(eula.startsWith(app.getString(R.string.calnolin_eula_information_title)));
        assertTrue(eula.contains("Copyright &copy; " + Calendar.getInstance().get(Calendar.YEAR) + " Calnolin"));
        assertTrue(eula.contains("</html>"));

        String privacy = render(follow(main, R.id.txt_privacy_policy));
        assertTrue(privacy.startsWith(app.getString(R.string.calnolin_privacy_statement)));
        assertTrue(privacy.contains("<h2>Privacy statement</h2>"));

        Intent analyticsIntent = follow(main, R.id.txt_analytics);
        // Built directly rather than through render because the web view's client is still needed
        // for the link check below.
        LegalNoticeActivity analytics = Robolectric.buildActivity(LegalNoticeActivity.class, analyticsIntent).setup().get();
        ShadowWebView webView = shadowOf(web(analytics));
        TestSupport.waitUntil(() -> webView.getLastLoadDataWithBaseURL() != null);
        assertEquals(app.getString(R.string.calnolin_analytics_statement), analytics.getTitle().toString());
        assertTrue(webView.getLastLoadDataWithBaseURL().data.contains("<a href=\"uri://privacy\">privacy statement</a>"));

        // The privacy link inside the analytics statement opens the privacy notice, not a web page.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(web(analytics), "uri://privacy"));
        // The client returned true and started the notice itself; that intent must carry
        // EXTRA_TYPE "privacy".
        Intent privacyFromAnalytics = shadowOf(analytics).getNextStartedActivity();
        assertEquals("privacy", privacyFromAnalytics.getStringExtra(LegalNoticeActivity.EXTRA_TYPE));
        assertTrue(render(privacyFromAnalytics).contains("<h2>Privacy statement</h2>"));
    }
}
