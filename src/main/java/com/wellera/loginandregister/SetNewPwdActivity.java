/*
 * Lets a user enter a new password and submit it to the server's reset endpoint. The account id
 * arrives as an intent extra. A TextWatcher keeps newPassword in step with the field and switches
 * which finish button and clear icon are shown. onClick toggles masking, clears the field or
 * submits. Submission rejects passwords shorter than six characters; otherwise resetPassword sends
 * an MD5 hash of the password with the id. On errcode 0, confirming the dialog opens the password
 * login screen and resets the stored login flags.
 */
package com.wellera.loginandregister;

import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.model.Md5Utils;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.PrefsHelper;
import com.wellera.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *设置新密码
 */
public class SetNewPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView showPwdIcon, closePwdIcon, clearPwdIcon;
    private EditText passwordEditText;
    private TextView pwdMessageView, finishOnButton, finishOffButton;
    /**
     * infoId is sent back as the reset request's account id; newPassword is rewritten by the
     * watcher after every edit and read on submit.
     */
    public String infoId,userName,newPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_set_newpwd_layout);
        Intent intent = this.getIntent();
        // getStringExtra yields null when the extra is absent, and that null would then be put
        // into the request params.
        infoId = intent.getStringExtra("infoid");
        userName = intent.getStringExtra("usernmae");
        setUpViews();
    }

    @Override
    public void setStatusBar(){
        super.setStatusBar();
        // If the dark status-bar theme cannot be applied, a fallback status-bar color is set
        // instead.
        if ( !PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    private void setUpViews() {
        this.showPwdIcon = findViewById(R.id.showpwd_iv);
        this.closePwdIcon = findViewById(R.id.closepwd_iv);
        this.passwordEditText = findViewById(R.id.enterpwd_et);
        this.pwdMessageView = findViewById(R.id.pwdmessage_tv);
        this.finishOnButton = findViewById(R.id.finsh_on_btn);
        this.finishOffButton = findViewById(R.id.finsh_off_btn);
        this.clearPwdIcon = findViewById(R.id.clearpwd_iv);
        // The field starts masked, so typed characters are hidden until the user toggles
        // visibility.
        this.passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // passwordWatcher is a field initializer, so it already exists when this runs during
        // onCreate.
        this.passwordEditText.addTextChangedListener(this.passwordWatcher);
        this.finishOnButton.setOnClickListener(this);
        this.closePwdIcon.setOnClickListener(this);
        this.showPwdIcon.setOnClickListener(this);
        this.clearPwdIcon.setOnClickListener(this);
    }

    /**
     * 监听输入框文字变化
     **/
    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing "a" gives length 1, so the clear icon and active finish button
            // appear; deleting back to empty shows only the inactive button, so submit cannot be
            // pressed on empty text.
            if(s.length()>0){
                clearPwdIcon.setVisibility(View.VISIBLE);
                finishOffButton.setVisibility(View.GONE);
                finishOnButton.setVisibility(View.VISIBLE);
            }else{
                finishOffButton.setVisibility(View.VISIBLE);
                finishOnButton.setVisibility(View.GONE);
                clearPwdIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reading the field here stores the complete current text after each change.
            newPassword = passwordEditText.getText().toString();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // showpwd_iv applies masking and swaps to the other icon; closepwd_iv does the reverse
            // with plain text.
            case R.id.showpwd_iv:
                this.closePwdIcon.setVisibility(View.VISIBLE);
                this.showPwdIcon.setVisibility(View.GONE);
                this.passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Changing the transformation method can move the cursor, so it is placed back at
                // the end of the text.
                this.passwordEditText.setSelection(this.passwordEditText.length());
                return;
            case R.id.closepwd_iv:
                this.showPwdIcon.setVisibility(View.VISIBLE);
                this.closePwdIcon.setVisibility(View.GONE);
                this.passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                this.passwordEditText.setSelection(this.passwordEditText.length());
                return;
            case R.id.finsh_on_btn:
                 // Example: "abcde" (5 characters) shows the format error message in red; "abcdef"
                 // (6) goes on to the request.
                 if(newPassword.length()<6){
                     pwdMessageView.setTextColor(getResources().getColor(R.color.gd12513));
                     pwdMessageView.setText("密码格式有误，请重新输入~");
                     pwdMessageView.setVisibility(View.VISIBLE);
                 }else{
                     resetPassword();
                 }
                return;
            case R.id.clearpwd_iv:
                // Clearing the text also fires the watcher, which resets the buttons and sets
                // newPassword to an empty string.
                passwordEditText.setText("");
                clearPwdIcon.setVisibility(View.GONE);
                return;
            default:
        }
    }

    public void resetPassword() {
        HashMap<String, String> params = new HashMap<>();
        params.put("infoid", infoId);
        params.put("type", "1");
        // Only the MD5 hash goes into the params, so the plain password is never part of the
        // request.
        params.put("newpwd", Md5Utils.md5(newPassword));
        HttpUtils.request(context,logTag, App.baseUrl + "/findPwd/resetpwd",
                "【登录_注册】自助找回密码步骤4重置密码",
                params, response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // optInt returns 0 when "errcode" is missing, so a reply without that key
                        // takes the success branch.
                        int code = obj.optInt("errcode");
                        if (code == 0) {
                            showErrorDialogWithListener("密码修改成功，请重新登录~", (dialog, which) -> {

                                Intent intent = new Intent(this, PassWordLoginActivity.class);
                                intent.putExtra("infoid",infoId);
                                startActivity(intent);

                                // Both login flags are written as false, so the stored state no
                                // longer marks the user as signed in, either normally or through
                                // WeChat.
                                PrefsHelper.PrefsEditor edit = new PrefsHelper(context, null, Context.MODE_PRIVATE).edit();
                                edit.putBoolean("login_state", false);
                                edit.putBoolean("weixinlogin", false);
                                edit.apply();

                                App.finishAll();
                            });
                        } else {
                            // Any nonzero errcode shows the same generic network error as a parse
                            // failure.
                            showToastById(R.string.network_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastById(R.string.network_error);
                    }
                }, (VolleyError error) -> {
                    hideLoading();
                    showToastById(R.string.network_error);
                });
    }
}
