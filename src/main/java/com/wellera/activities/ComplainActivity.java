/*
 * Lets the user write a complaint about an order passed in as the questions extra and posts it to
 * /study/addcomplaint. A text watcher caps the input at maxLength characters and enables the
 * submit view only past five characters. Submitting rejects blank text and sends it through
 * HttpUtils. When the reply's errcode is 0, a confirmation dialog closes after 800 ms and the text
 * and the current time are returned to the caller.
 */
package com.wellera.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.udesk.AndroidBug5497Workaround;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MyQuestions;
import com.wellera.utils.DateUtils;
import com.wellera.utils.HttpUtils;
import com.wellera.utils.LogUtils;
import com.wellera.utils.PermissionUtils;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//订单点击投诉

public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    private EditText complainEdit;
    private MyQuestions.ListBean question;
    /**
     * maxLength feeds both the LengthFilter and the remaining count; the limit toast states 500 in
     * its text, so the two must change together.
     */
    int maxLength = 500;
    int remainingCount = maxLength;

    @Override
    public void setStatusBar() {
        super.setStatusBar();
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        AndroidBug5497Workaround.assistActivity(this);
        // The order bean must be present, because submitComplaint reads its order id.
        question = (MyQuestions.ListBean) getIntent().getSerializableExtra("questions");
        bindViews();
    }

    private void bindViews() {
        View submitView = findViewById(R.id.submit_assess);
        submitView.setOnClickListener(this);
        complainEdit = (EditText) findViewById(R.id.edit_complain);
        complainEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        complainEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // remainingCount is recomputed from the field's full text in all three callbacks,
                // but only afterTextChanged acts on it.
                remainingCount = maxLength - complainEdit.getText().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                remainingCount = maxLength - complainEdit.getText().length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                remainingCount = maxLength - complainEdit.getText().length();
                // The LengthFilter stops input at maxLength, so remainingCount never drops below 0
                // and the toast appears after any change that leaves the field full.
                if (remainingCount <= 0) {
                    showToastDelayed("最多只能输入500字");
                }
                // Submit is enabled only at six or more characters; five characters keep it
                // unselected and unclickable.
                if (complainEdit.getText().length() > 5) {
                    submitView.setSelected(true);
                    submitView.setClickable(true);
                } else {
                    submitView.setSelected(false);
                    submitView.setClickable(false);
                }
            }
        });
    }

    private void showSuccessDialog(String complianSave) {
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // requestWindowFeature must run before setContentView, which Dialog requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(layoutParams);
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_toast_question, null);
        dialog.setContentView(dialogView);
        dialog.show();
        // After 800 ms the handler dismisses the dialog and closes the screen with the result.
        handler.postDelayed(() -> finishWithResult(dialog, complianSave), 800);
    }

    private void finishWithResult(Dialog dialog, String complianSave) {
        dialog.dismiss();
        // Returns result code 1 with the complainContent and complainTime extras on the launching
        // intent; onBackPressed then hides the keyboard and finishes the activity.
        setResult(1, getIntent().putExtra("complainContent", complianSave).putExtra("complainTime", DateUtils.getCurrentTime()));
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_assess:
                String complianSave = complainEdit.getText().toString();
                // Whitespace-only text is rejected, but the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(complianSave.trim())) {
                    showToastDelayed("请输入投诉内容后重试~");
                    return;
                }
                // Each "+" becomes a full-width "＋", and this replaced text is both sent and later
                // returned to the caller.
                submitComplaint(complianSave.replace("+", "＋"));
                break;
        }
    }

    private void showToastDelayed(String message) {
        // Empty messages are skipped, and posting defers the toast to the handler's queue.
        if (!TextUtils.isEmpty(message))
            handler.post(() -> showToast(message));
    }

    private void showToast(String message) {
        ToastUtils.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void submitComplaint(String complianSave) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("orderid", question.getOrderid());
        params.put("content", complianSave);
        HttpUtils.request(context, logTag, App.baseUrl + "/study/addcomplaint", "【新官网学习中心】投诉", params,
                response -> onSubmitResponse(complianSave, response), this::onSubmitError);
    }

    private void onSubmitResponse(String complianSave, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int errCode = jsonObject.optInt("errcode");
            // A non-zero errcode leaves the screen open with no message; only a reply that fails
            // to parse as JSON shows the unknown-error toast.
            if (errCode == 0) {
                showSuccessDialog(complianSave);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToastById(R.string.unknown_error);
        }
    }

    private void onSubmitError(VolleyError error) {
        LogUtils.logError("提问——评价", error.getMessage());
        showToastById(R.string.unknown_error);
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before the screen closes.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }
}
