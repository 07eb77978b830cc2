/*
 * Tests the my-agreements flow against a stub server, logged in as user 1001. It lists not-signed
 * and signed agreements and returns the open count on back. It fills in the signer form, shows the
 * filled agreement text and signs after a countdown, and handles a failed load of the next page.
 * Each screen is built either from the intent the previous screen started or from hand-built
 * extras. List checks allow for the header and footer around the data rows. Signing is checked
 * through the server's stored agreement record.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellera.R;
import com.wellera.support.Login;
import com.wellera.support.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** My agreements: the not-signed and signed lists, and signing one after the countdown. */
@RunWith(RobolectricTestRunner.class)
public class MyAgreementActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        Login.as(server, context, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh row view for a position and reads its title. Position 1 is the first data row
     * because position 0 is the header.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.agreement_title_tv)).getText().toString();
    }

    @Test
    public void listsTheAgreementsByStateAndReturnsTheOpenCount() throws Exception {
        MyAgreementActivity screen = Robolectric.buildActivity(MyAgreementActivity.class,
                new Intent(context, MyAgreementActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.not_signed_lv);
        // the list has a header and a footer around its rows
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("初级会计实务VIP班", row(list, 1));

        // The tab switch is posted to the main looper. Idling it lets the list reload for the
        // signed state before the wait.
        screen.findViewById(R.id.signed_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both tabs use the same ListView, which is refilled for the chosen state.
        ListView signed = screen.findViewById(R.id.not_signed_lv);
        TestServer.waitFor(() -> signed.getAdapter().getCount() == 3);
        assertEquals("经济法基础精讲班", row(signed, 1));

        screen.onBackPressed();
        // On back the screen returns result code 257 with "total" set to the number of not-signed
        // agreements, here the one shown in the first tab.
        assertEquals(257, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("total", 0));
    }

    @Test
    public void signingIsOfferedAfterTheCountdownAndSigns() throws Exception {
        // These extras stand in for the signer form. The details screen fills the agreement text
        // from them.
        Intent intent = new Intent(context, AgreementDetailsActivity.class).putExtra("courseId", "101").putExtra("from", "androidapp")
                .putExtra("linkman", "考友").putExtra("address", "北京市海淀区").putExtra("idcard", "110101199001011234")
                .putExtra("zip", "100080").putExtra("email", "kaoyou@example.com").putExtra("kaoqi", "2024年5月")
                .putExtra("mobile", "138 0000 0001").putExtra("idcardtype", "身份证号");
        AgreementDetailsActivity details = Robolectric.buildActivity(AgreementDetailsActivity.class, intent).setup().get();
        View sign = details.findViewById(R.id.sign_agreement_tv);
        // The agreement is loaded as data into the WebView, so the test reads the last loaded HTML
        // and checks that the signer's name and ID number appear in it.
        TestServer.waitFor(() -> shadowOf(details.<android.webkit.WebView>findViewById(R.id.agreement_webview)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(details.<android.webkit.WebView>findViewById(R.id.agreement_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("甲方：考友") && page.contains("110101199001011234"));
        assertEquals(View.GONE, sign.getVisibility());

        // The sign button stays hidden until a countdown ends. Advancing the main looper by 10
        // seconds runs it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        // two courses come with the agreement: they are confirmed first
        ShadowDialog.getLatestDialog().findViewById(R.id.queren_iv).performClick();
        TestServer.waitFor(() -> "协议签署成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.find("agreements", "agreementid", "501").get("state").getAsString());
        // The mobile extra "138 0000 0001" is stored as 13800000001, so spaces are removed before
        // sending.
        assertEquals("13800000001", server.find("agreements", "agreementid", "501")
                .getAsJsonObject("signature").get("mobile").getAsString());
        // After signing, the signing bar is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.agreement_rl).getVisibility());
    }

    @Test
    public void failedLoadMoreEndsTheSpinner() throws Exception {
        // Ten copies of agreement 501 with new IDs make eleven open agreements. The first page
        // shows ten: header, 10 rows and footer give 12 adapter items.
        for (int i = 0; i < 10; i++) { // eleven open agreements: two pages
            JsonObject more = server.find("agreements", "agreementid", "501").deepCopy();
            more.addProperty("agreementid", "B" + i);
            server.data.getAsJsonArray("agreements").add(more);
        }
        MyAgreementActivity screen = Robolectric.buildActivity(MyAgreementActivity.class,
                new Intent(context, MyAgreementActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.not_signed_lv);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
        // Item 11 is the footer, which loads the next page when clicked.
        TextView footer = (TextView) list.getAdapter().getView(11, null, list);
        server.sessions.clear(); // the session ends before the next page is asked for
        footer.performClick();
        // The click sets the loading text at once, before any answer arrives.
        assertEquals(context.getString(R.string.xlistview_header_hint_loading), footer.getText().toString());
        // The request fails because the session was cleared. The footer must still return to its
        // normal hint and not stay loading.
        TestServer.waitFor(() -> footer.getText().toString().equals(context.getString(R.string.xlistview_footer_hint_normal)));
    }

    @Test
    public void anOpenAgreementAsksForTheSignerAndShowsTheAgreementFilledIn() throws Exception {
        MyAgreementActivity screen = Robolectric.buildActivity(MyAgreementActivity.class,
                new Intent(context, MyAgreementActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.not_signed_lv);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        // Clicking an open agreement starts the signer form, not the agreement text.
        list.getAdapter().getView(1, null, list).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignAnAgreementActivity.class.getName(), open.getComponent().getClassName());
        SignAnAgreementActivity form = Robolectric.buildActivity(SignAnAgreementActivity.class, open).setup().get();
        form.findViewById(R.id.next_tv).performClick();
        // With empty fields, next only toasts for the name and starts nothing.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.linkman_et)).setText("考友");
        ((EditText) form.findViewById(R.id.idcard_et)).setText("110101199001011234");
        ((EditText) form.findViewById(R.id.mobile_et)).setText("13800000001");
        form.findViewById(R.id.next_tv).performClick();
        // The form starts the agreement screen for a result, passing on what was entered.
        Intent sign = shadowOf(form).getNextStartedActivityForResult().intent;
        AgreementDetailsActivity details = Robolectric.buildActivity(AgreementDetailsActivity.class, sign).setup().get();
        TestServer.waitFor(() -> shadowOf(details.<android.webkit.WebView>findViewById(R.id.agreement_webview)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(details.<android.webkit.WebView>findViewById(R.id.agreement_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("甲方：考友") && page.contains("身份证号：110101199001011234"));
        // Any result back from the agreement screen, here code 0, finishes the form.
        shadowOf(form).receiveResult(sign, 0, null);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aSignedAgreementShowsItsSignedText() throws Exception {
        MyAgreementActivity screen = Robolectric.buildActivity(MyAgreementActivity.class,
                new Intent(context, MyAgreementActivity.class)).setup().get();
        screen.findViewById(R.id.signed_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView signed = screen.findViewById(R.id.not_signed_lv);
        TestServer.waitFor(() -> signed.getAdapter().getCount() == 3);
        // A signed agreement opens the signed-text screen. It shows the stored signer name, and
        // the signing bar at the bottom is hidden.
        signed.getAdapter().getView(1, null, signed).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignAgreementDetailsActivity.class.getName(), open.getComponent().getClassName());
        SignAgreementDetailsActivity text = Robolectric.buildActivity(SignAgreementDetailsActivity.class, open).setup().get();
        android.webkit.WebView web = text.findViewById(R.id.agreement_webview);
        TestServer.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("甲方：王考友"));
        assertEquals(View.GONE, text.findViewById(R.id.agreement_bottom_fl).getVisibility());
    }
}
