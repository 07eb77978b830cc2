/*
 * Tests the promotion wallet against a stub server, logged in as user 1001. It checks the balance
 * and withdrawal form, the withdrawal request and its bill, the refusal paths, the paged bill
 * list, and the account and withdrawal detail screens. Every test opens the wallet through
 * openAccount, which waits for the first load. Screens opened from the wallet are built from the
 * intent the click starts. Bills are read and changed directly in the server's promoBills array,
 * so a test can alter the balance the server sees while the screen still shows the old value.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellera.R;
import com.wellera.support.Login;
import com.wellera.support.TestServer;
import com.wellera.view.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Y4: the promotion wallet (opened from recommend a friend): withdrawal rules, withdrawals, bills, details. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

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
     * Builds the wallet screen and waits until the total-withdrawn text is filled. That is how a
     * test knows the account request has answered before it reads any other field.
     */
    private MyAccountActivity openAccount() throws Exception {
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class,
                new Intent(context, MyAccountActivity.class)).setup().get();
        TestServer.waitFor(() -> text(account, R.id.tv_total_withdraw).length() > 0);
        return account;
    }

    /**
     * Clicks the view, then builds the activity that click started, with that intent. The type
     * parameter only casts the result, so it must match the activity actually started.
     */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The list wraps its adapter with a header and footer. Unwrapping gives the data rows only, so
     * 2 means two bills and not two plus the extra views.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Returns the server's live bills array. Adding or removing entries here changes what the next
     * request sees.
     */
    private JsonArray bills() {
        return server.data.getAsJsonArray("promoBills");
    }

    @Test
    public void withdrawalRulesThenWithdrawAndSeeItInTheBills() throws Exception {
        MyAccountActivity account = openAccount();
        // The seeded balance is 12.5 and 2.00 has already been withdrawn. The payout label names
        // the bound WeChat nickname.
        assertEquals("12.5", text(account, R.id.id_withdrawal_money));
        assertEquals("2.00", text(account, R.id.tv_total_withdraw));
        assertEquals("到账微信号（小考）", text(account, R.id.id_tv_left));
        // The binding text comes from a separate request, so the test waits for it again after
        // openAccount.
        TestServer.waitFor(() -> "小考".equals(text(account, R.id.id_binding))); // bound official account
        EditText name = account.findViewById(R.id.id_et_name);
        EditText card = account.findViewById(R.id.id_et_card);
        View commit = account.findViewById(R.id.tv_commit_select);

        // The commit button shows only when both the name and the ID card are valid. Each case
        // changes one field to find the threshold.
        name.setText("王");
        card.setText("110101199003078888");
        assertEquals(View.GONE, commit.getVisibility()); // name needs two characters
        name.setText("王小明");
        card.setText("11010119900307888");
        assertEquals(View.GONE, commit.getVisibility()); // ID card needs 18 characters
        card.setText("110101199003078888");
        assertEquals(View.VISIBLE, commit.getVisibility());

        commit.performClick();
        // The form is valid, but without the agreement ticked a commit only toasts and sends
        // nothing.
        assertEquals("请输入正确的身份信息", ShadowToast.getTextOfLatestToast()); // agreement not ticked
        // id_ll_four ticks the agreement. The commit that follows adds a fourth bill to the three
        // seeded ones.
        account.findViewById(R.id.id_ll_four).performClick();
        commit.performClick();
        TestServer.waitFor(() -> bills().size() == 4);
        JsonObject bill = bills().get(3).getAsJsonObject();
        // The new bill takes the whole 12.5 balance as a negative amount with two decimals, and it
        // records the entered name.
        assertEquals("-12.50", bill.get("money").getAsString());
        assertEquals("王小明", bill.get("trueName").getAsString());
        // After a successful withdrawal the balance reloads as 0.0.
        TestServer.waitFor(() -> "0.0".equals(text(account, R.id.id_withdrawal_money)));
        assertEquals("提现成功，待审核...", ShadowToast.getTextOfLatestToast());

        // With a zero balance the screen shows the other commit button. It refuses with the 2 yuan
        // minimum message and makes no request.
        account.findViewById(R.id.tv_commit_no_select).performClick();
        assertEquals("暂不可提现，可提现金额不可小于最低提现金额2元", ShadowToast.getTextOfLatestToast());

        WithdrawListActivity list = open(account, R.id.tv_account_details, WithdrawListActivity.class);
        ListView rows = list.findViewById(R.id.list_follow);
        TestServer.waitFor(() -> rows(rows) == 2);
        // 14.5 matches the 2.00 already withdrawn plus the new 12.50.
        assertEquals("14.5", text(list, R.id.tv_num));
    }

    @Test
    public void withdrawalNeedsABoundOfficialAccount() throws Exception {
        // Removes the seeded binding before the wallet opens, so the screen sees no bound official
        // account.
        server.data.getAsJsonArray("wxBindings").remove(0);
        MyAccountActivity account = openAccount();
        ((EditText) account.findViewById(R.id.id_et_name)).setText("王小明");
        ((EditText) account.findViewById(R.id.id_et_card)).setText("110101199003078888");
        account.findViewById(R.id.id_ll_four).performClick();
        account.findViewById(R.id.tv_commit_select).performClick();
        assertEquals("绑定微信公众号才可提现", ShadowToast.getTextOfLatestToast());
        // The bills count is still the seeded 3, so nothing was sent.
        assertEquals(3, bills().size());
        // binding goes through the WeChat SDK, which finds no WeChat app here
        account.findViewById(R.id.id_binding).performClick();
        assertEquals("您的设备未安装微信，\n建议安装微信后再操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedWithdrawalShowsTheServersReasonOnce() throws Exception {
        MyAccountActivity account = openAccount();
        TestServer.waitFor(() -> "小考".equals(text(account, R.id.id_binding))); // bound official account
        // Removing a bill after the screen has loaded lowers the server balance below the 12.5 on
        // screen. The withdrawal request then has to be refused by the server and not by the form.
        bills().remove(0); // the balance drops below what the screen shows
        ((EditText) account.findViewById(R.id.id_et_name)).setText("王小明");
        ((EditText) account.findViewById(R.id.id_et_card)).setText("110101199003078888");
        account.findViewById(R.id.id_ll_four).performClick();
        account.findViewById(R.id.tv_commit_select).performClick();
        TestServer.waitFor(() -> "可提现金额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Three seeded bills minus the removed one. No withdrawal bill was added.
        assertEquals(2, bills().size());
        // The refusal appears only as a toast. No ConfirmDialog may be left showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ConfirmDialog && d.isShowing()));
    }

    @Test
    public void billsPageToTheEnd() throws Exception {
        // Adds 24 small withdrawal bills for user 1001, so the bill list runs past one page.
        for (int i = 0; i < 24; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", "x" + i);
            b.addProperty("uid", "1001");
            b.addProperty("type", "2");
            b.addProperty("nickname", "小考");
            b.addProperty("addTime", "2024-04-01 10:00:00");
            b.addProperty("money", "-0.01");
            bills().add(b);
        }
        WithdrawListActivity list = open(openAccount(), R.id.tv_account_details, WithdrawListActivity.class);
        ListView rows = list.findViewById(R.id.list_follow);
        // The first load shows 20 rows. The load-more footer is the adapter's last item and must
        // be visible.
        TestServer.waitFor(() -> rows(rows) == 20);
        View footer = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        // Clicking the footer loads the rest, 25 rows in all. The footer then hides because there
        // is nothing left to load.
        TestServer.waitFor(() -> rows(rows) == 25);
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void accountDetailTabsAndWithdrawDetails() throws Exception {
        AccountDetailActivity detail = open(openAccount(), R.id.id_tv_look_account, AccountDetailActivity.class);
        // accountData holds the current tab's rows. The income tab starts with 2, and switching to
        // withdrawals reloads it to 1.
        TestServer.waitFor(() -> detail.accountData.size() == 2);
        ListView income = detail.findViewById(R.id.id_list_view);
        assertEquals(2, rows(income));
        detail.findViewById(R.id.account_tab_withdraw).performClick();
        TestServer.waitFor(() -> detail.accountData.size() == 1);
        ListView withdrawals = detail.findViewById(R.id.id_list_view);
        // Position 1 is the first withdrawal row after the header. It shows the 2.00 withdrawal
        // with a minus sign.
        assertEquals("- ￥2.00", ((TextView) withdrawals.getAdapter().getView(1, null, withdrawals)
                .findViewById(R.id.account_money_tv)).getText().toString());

        // nothing in the app opens the details screen: started with the extras it reads
        WithdrawDetailsActivity details = Robolectric.buildActivity(WithdrawDetailsActivity.class,
                new Intent(context, WithdrawDetailsActivity.class).putExtra("id", "w1").putExtra("money", "2.00")
                        .putExtra("title", "微信").putExtra("state", "提现成功")).setup().get();
        // The nickname, times and state are waited for and read from the server's answer for id
        // w1.
        TestServer.waitFor(() -> text(details, R.id.tv_nickname).equals("小考"));
        assertEquals("2024-03-08 12:00:00", text(details, R.id.tv_start_time));
        assertEquals("2024-03-09 09:00:00", text(details, R.id.tv_end_time));
        // The shown state is 审核通过, not the 提现成功 passed in the "state" extra, so the screen shows
        // the server's value. A passed withdrawal hides the reason block.
        assertEquals("审核通过", text(details, R.id.tv_state));
        assertEquals(View.GONE, details.findViewById(R.id.layout_reason).getVisibility());
    }
}
