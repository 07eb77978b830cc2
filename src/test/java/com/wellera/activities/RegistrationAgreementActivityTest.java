/*
 * Checks that each link in the text under the SMS login screen opens RegistrationAgreementActivity
 * with the matching title and page. setUp starts the server and builds the login screen. openLink
 * taps the link span, builds the page from the intent the tap started, and waits until the page's
 * WebView has been given its data. shown reads that data back so a test can check the start of the
 * HTML.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.StatusHolder;
import com.wellera.loginandregister.ShortMessageLoginActivity;
import com.wellera.support.TestServer;
import com.wellera.utils.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The user agreement and privacy pages, opened from the links under the SMS login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAgreementActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ShortMessageLoginActivity sms;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The status and the isFirstOpen flag are set before the activity is built, so the login
        // screen is created with both already in place.
        StatusHolder.getInstance().setStatus(1);
        new PrefsHelper(context, null, 0).edit().putBoolean("isFirstOpen", false).commit();
        // setup() runs create, start and resume, so the link text view exists when a test reads
        // it.
        sms = Robolectric.buildActivity(ShortMessageLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so that server is stopped here.
        server.stop();
    }

    /** Taps the link on the given words and shows the page it opens. */
    private RegistrationAgreementActivity openLink(String words) throws Exception {
        TextView links = sms.findViewById(R.id.userpt_tv);
        // Only the character at the start of the words is used to find the span, and the first
        // span found there is clicked directly, as a tap on that link would do.
        int at = links.getText().toString().indexOf(words);
        ((Spanned) links.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(links);
        // Under Robolectric the click only records the started intent. It is taken here and used
        // to build the page by hand.
        Intent intent = shadowOf(sms).getNextStartedActivity();
        RegistrationAgreementActivity page = Robolectric.buildActivity(RegistrationAgreementActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.register_agreement_wv);
        // The page content arrives asynchronously, so the method waits until loadDataWithBaseURL
        // has been called on the WebView before returning.
        TestServer.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return page;
    }

    private static String shown(RegistrationAgreementActivity page) {
        // Returns the HTML passed to the last loadDataWithBaseURL call. It is only called after
        // openLink has waited for that call; before it, getLastLoadDataWithBaseURL is null.
        return shadowOf((WebView) page.findViewById(R.id.register_agreement_wv)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void userAgreementLinkShowsTheRegistrationAgreement() throws Exception {
        RegistrationAgreementActivity page = openLink("用户协议");
        assertEquals("用户注册协议", ((TextView) page.findViewById(R.id.tetle_tv)).getText().toString());
        // Both the title view and the start of the loaded HTML must match the tapped link.
        assertTrue(shown(page).startsWith("<h3>用户注册协议</h3>"));
    }

    @Test
    public void privacyLinkShowsThePrivacyPolicy() throws Exception {
        RegistrationAgreementActivity page = openLink("隐私政策");
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tetle_tv)).getText().toString());
        assertTrue(shown(page).startsWith("<h3>隐私政策</h3>"));
    }
}
