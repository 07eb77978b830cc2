/*
 * Robolectric tests for applying for an invoice, run against a stub server with account 1001
 * logged in. open builds the form and waits until the surplus and the email have loaded. The tests
 * then fill fields with type, tap commit, and check either the record the server added to the
 * invoices array in server.data or the toast or dialog that refused it. The later screens
 * (success, records, details, the address list and editor, the province picker) are built from the
 * intent the previous screen started. Returns from the picker screens are fed back with
 * receiveResult.
 */
package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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

import stubserver.StubServer;

/** Invoices from the my tab: surplus, form rules, submission, the success page, details and the province picker. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceApplyActivityTest {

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

    /** The form as MyFragment opens it, once the surplus and the account's email have come in. */
    private InvoiceApplyActivity open() throws Exception {
        InvoiceApplyActivity form = Robolectric.buildActivity(InvoiceApplyActivity.class,
                new Intent(context, InvoiceApplyActivity.class)).setup().get();
        // Both fields are filled from server responses, and the test waits until neither is empty.
        TestServer.waitFor(() -> text(form, R.id.id_max_money).length() > 0 && text(form, R.id.id_et_email).length() > 0);
        return form;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText goes through the EditText's input filters, so a value such as 100.456 is filtered
     * the same way typed input would be.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * The server starts with one stored invoice (the 299 one). A count of 1 after a commit means
     * nothing was stored, and 2 means one submission went through.
     */
    private int invoices() {
        return server.data.getAsJsonArray("invoices").size();
    }

    @Test
    public void electronicInvoiceIsStoredAndShownOnTheSuccessAndDetailsPages() throws Exception {
        InvoiceApplyActivity form = open();
        // paid orders 360 + 299, 299 invoiced already
        assertEquals("360.00元", text(form, R.id.id_max_money));
        assertEquals("kaoyou@example.com", text(form, R.id.id_et_email));
        form.findViewById(R.id.id_choose_tv).performClick();
        // Picks the first option of the chooser dialog. The stored project 培训费 confirms which
        // option this is.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_one).performClick();
        type(form, R.id.id_et_money, "100.456");
        // The filter keeps two decimals by cutting off the rest, not by rounding: 100.456 becomes
        // 100.45, not 100.46.
        assertEquals("100.45", text(form, R.id.id_et_money));
        type(form, R.id.id_tv_heart_value, "北京示例科技有限公司");
        type(form, R.id.id_tv_number_value, "91110108MA00000000");
        form.findViewById(R.id.id_commit).performClick();
        // The success page starts only after the server has answered, so its launch shows that the
        // invoice was stored.
        TestServer.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);

        // Index 1 is the new invoice, because index 0 is the one already present.
        JsonObject invoice = server.data.getAsJsonArray("invoices").get(1).getAsJsonObject();
        assertEquals("100.45", invoice.get("sumPrice").getAsString());
        assertEquals("培训费", invoice.get("project").getAsString());
        assertEquals("kaoyou@example.com", invoice.get("email").getAsString());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertTrue(form.isFinishing());
        InvoiceApplySuccessActivity success = Robolectric.buildActivity(InvoiceApplySuccessActivity.class, next).setup().get();
        assertEquals("电子发票 | 培训费", text(success, R.id.id_tv_message));
        assertEquals("\uffe5100.45", text(success, R.id.id_tv_money));

        // the records list, newest first, opens the details with the invoice id
        form.findViewById(R.id.id_invoice_records).performClick();
        InvoiceRecordsActivity records = Robolectric.buildActivity(InvoiceRecordsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.invoice_records_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        // Newest first puts the new invoice in row 0. Its text is the title, two spaces and the
        // amount.
        assertEquals("北京示例科技有限公司  ￥100.45", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(list).performItemClick(0);
        InvoiceDetailsActivity details = Robolectric.buildActivity(InvoiceDetailsActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        // The state is loaded by the details screen, so the test waits for 待审核 before reading the
        // other fields.
        TestServer.waitFor(() -> text(details, R.id.id_invoice_state).equals("待审核"));
        assertEquals("电子发票:", text(details, R.id.id_invoice_type));
        assertEquals("企业", text(details, R.id.id_invoice_property_value));
        assertEquals("100.45", text(details, R.id.id_money_value));
        // A fresh form fetches the surplus again: 360.00 − 100.45 = 259.55.
        assertEquals("259.55元", text(open(), R.id.id_max_money));
    }

    @Test
    public void amountAboveTheSurplusIsRefused() throws Exception {
        InvoiceApplyActivity form = open();
        // 360.01 is one cent above the 360.00 surplus.
        type(form, R.id.id_et_money, "360.01");
        type(form, R.id.id_tv_heart_value, "考友");
        form.findViewById(R.id.id_personal).performClick();
        form.findViewById(R.id.id_commit).performClick();
        // Runs pending main-thread work so that the refusal dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_confirm_message)).getText().toString().contains("超出可开票金额"));
        // a lone decimal point, which the decimal field lets through, is asked for again
        type(form, R.id.id_et_money, ".");
        form.findViewById(R.id.id_commit).performClick();
        assertEquals("请输入开票金额", ShadowToast.getTextOfLatestToast());
        // Neither refused commit reached the server, so only the original invoice remains.
        assertEquals(1, invoices());
    }

    @Test
    public void missingEmailOrAddressIsRefusedAndAPickedAddressIsSent() throws Exception {
        InvoiceApplyActivity form = open();
        type(form, R.id.id_et_money, "50");
        type(form, R.id.id_tv_heart_value, "考友");
        form.findViewById(R.id.id_personal).performClick();
        type(form, R.id.id_et_email, "");
        // The empty email is refused while the electronic type is selected.
        form.findViewById(R.id.id_commit).performClick();
        assertEquals("请输入接收邮箱", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.id_paper).performClick();
        // With paper chosen, the empty email no longer stops the commit, but the missing address
        // does.
        form.findViewById(R.id.id_commit).performClick();
        assertEquals("请选择收件人地址", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.id_ll_message).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), pick.getComponent().getClassName());
        // The result extras use the keys the form reads, including the spelling adress.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("adress", "上海市浦东新区世纪大道100号")
                .putExtra("zipcode", "200120").putExtra("linkman", "考友").putExtra("phonenumber", "13800000001"));
        form.findViewById(R.id.id_commit).performClick();
        TestServer.waitFor(() -> invoices() == 2);
        JsonObject invoice = server.data.getAsJsonArray("invoices").get(1).getAsJsonObject();
        // With the paper type and a personal title, the stored record has receiptType 0, the
        // picked address and phone, and an empty taxpayer number.
        assertEquals("0", invoice.get("receiptType").getAsString());
        assertEquals("上海市浦东新区世纪大道100号", invoice.get("address").getAsString());
        assertEquals("13800000001", invoice.get("tel").getAsString());
        assertEquals("", invoice.get("taxPayerNum").getAsString());
    }

    @Test
    public void addressIsCheckedStoredAndPickedForTheInvoice() throws Exception {
        InvoiceApplyActivity form = open();
        form.findViewById(R.id.id_ll_message).performClick();
        AddAddressActivity addresses = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        addresses.findViewById(R.id.address_add).performClick();
        Intent add = shadowOf(addresses).getNextStartedActivity();
        AddNewAddressActivity edit = Robolectric.buildActivity(AddNewAddressActivity.class, add).setup().get();
        // The checks run in order: the recipient first, then the phone. A 10-digit number is
        // refused and an 11-digit one passes.
        edit.findViewById(R.id.address_save).performClick();
        assertEquals("请输入收件人", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.address_linkman, "考友");
        type(edit, R.id.address_mobile, "1380000000");
        edit.findViewById(R.id.address_save).performClick();
        assertEquals("手机号格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.address_mobile, "13800000001");
        edit.findViewById(R.id.address_province).performClick();
        Intent province = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectProvinceActivity.class.getName(), province.getComponent().getClassName());
        // The province arrives as an activity result in the picker's adress extra.
        shadowOf(edit).receiveResult(province, Activity.RESULT_OK, new Intent().putExtra("adress", "上海市"));
        type(edit, R.id.address_county, "浦东新区");
        type(edit, R.id.address_detail, "世纪大道100号");
        type(edit, R.id.address_zipcode, "200120");
        edit.findViewById(R.id.address_save).performClick();
        TestServer.waitFor(edit::isFinishing);
        // Saving finishes the editor with RESULT_OK, which is what the list screen reacts to.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Feeding the editor's result back makes the list reload from the server, so the test
        // waits for the one saved address.
        shadowOf(addresses).receiveResult(add, Activity.RESULT_OK, null);
        ListView list = addresses.findViewById(R.id.address_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent picked = shadowOf(addresses).getResultIntent();
        // Tapping a row returns the address as province, county and detail joined together, with
        // its zipcode and phone.
        assertEquals("上海市浦东新区世纪大道100号", picked.getStringExtra("adress"));
        assertEquals("200120", picked.getStringExtra("zipcode"));
        assertEquals("13800000001", picked.getStringExtra("phonenumber"));
    }

    @Test
    public void provincePickerReturnsTheTappedProvince() {
        SelectProvinceActivity picker = Robolectric.buildActivity(SelectProvinceActivity.class,
                new Intent(context, SelectProvinceActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.country_lvcountry);
        shadowOf(list).populateItems();
        // sorted by pinyin: 安徽省 (anhui) comes first
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker returns the tapped name under adress with RESULT_OK and finishes itself.
        assertEquals("安徽省", shadowOf(picker).getResultIntent().getStringExtra("adress"));
        assertTrue(picker.isFinishing());
    }
}
