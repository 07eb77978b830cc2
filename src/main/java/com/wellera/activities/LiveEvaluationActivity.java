/*
 * Collects a 1–10 score from a star bar and an optional comment for a course, then posts them to
 * the evaluation endpoint. onCreate reads the extras, sets up the views and then the rating
 * listener; this order is required because the listener needs ratingBar. Each rating change stores
 * the score in ratingValue and updates its label. submitEvaluation checks the score and the
 * comment length before postEvaluation sends the request with message code 289. The base class
 * overrides keyed on 289 close the screen on success and show a dialog on error.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.AndroidBug5497Workaround;

import com.wellera.App;
import com.wellera.R;
import com.wellera.utils.PermissionUtils;
import com.wellera.utils.KeyboardUtils;
import com.wellera.view.FullRatingBar;
import com.wellera.view.MyScrollView;
import com.wellera.view.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LiveEvaluationActivity extends BaseActivity implements View.OnClickListener {
    private FullRatingBar ratingBar;
    private String ratingValue;
    private String courseId;
    private String videoId;
    private String moduleType;
    private String liveType;
    private EditText commentEdit;
    /**
     * Comment length limit in characters, used by the live counter, the per-edit trim and the
     * submit check.
     */
    private final int maxWordCount=200;
    private String adviceText;
    private String defaultText = "";
    public LiveEvaluationActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_evaluation);
        AndroidBug5497Workaround.assistActivity(this);
        readIntentExtras(getIntent());
        initEvaluationViews();
        setupRatingBar();
    }

    private void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        liveType = intent.getStringExtra("liveType");
        moduleType = intent.getStringExtra("module");
        videoId = intent.getStringExtra("videoid");
        // When the courseId extra is missing or empty, the current course's id is used.
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.getInstance().currentCourse.getId();
        }
    }
    private void initEvaluationViews() {
        findViewById(R.id.tv_send).setOnClickListener(this);
        ratingBar = findViewById(R.id.star1);
        commentEdit =  findViewById(R.id.act_grade_edit);
        commentEdit.setMaxLines(maxWordCount);
        ((MyScrollView) findViewById(R.id.scroll_layout)).setScrollViewListener((scrollView, x, y, oldx, oldy) -> LiveEvaluationActivity.this.onScrollChanged(scrollView, x, y, oldx, oldy));
        // Keeps the counter label matched to the text and trims input that goes over maxWordCount.
        commentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence currentText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                selectionStart = commentEdit.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((TextView) findViewById(R.id.tv_wordnumber)).setText(currentText.length() + "/" + maxWordCount);
                selectionEnd = commentEdit.getSelectionEnd();
                // An edit that makes the text longer than 200 characters deletes the single
                // character just before the cursor. For example, typing a 201st character at the
                // end removes it again.
                if (currentText.length() > maxWordCount) {
                    ToastUtils.makeText(getApplicationContext(), "\u6700\u591a\u8f93\u5165" + maxWordCount + "\u5b57\u7b26\u54e6~", Toast.LENGTH_SHORT).show();
                    commentEdit.getText().delete(selectionEnd - 1, selectionEnd);
                }
            }
        });
    }
    private void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // oldy > y means the content scrolled back toward the top, and that hides the keyboard.
        if (oldy > y) {
            KeyboardUtils.hideKeyboard(context);
        }
    }
    private void setupRatingBar() {
        ratingBar.setOnRatingChangeListener(new FullRatingBar.RatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // The score is the star count doubled and rounded, e.g. 3.5 stars gives "7". Zero
                // stars sets an empty value, which submitEvaluation treats as not rated.
                if (ratingCount==0.0){
                    ratingValue ="";
                }else {
                    ratingValue = String.valueOf(Math.round(ratingCount *2));
                }
                setRatingLabel(ratingValue, R.id.text_star1);
            }
        });
    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_send) {
            submitEvaluation();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    private void submitEvaluation() {
        // Only the rating is required and the comment may be empty. The length check repeats the
        // watcher's limit before anything is sent.
        if (TextUtils.isEmpty(ratingValue)) {
            showErrorDialog("\u8bf7\u5b8c\u6210\u6253\u5206");
        } else {
            adviceText = commentEdit.getText().toString();
            if (adviceText.length() > maxWordCount) {
                ToastUtils.makeText(getApplicationContext(), "\u6700\u591a\u8f93\u5165" + maxWordCount + "\u5b57\u7b26\u54e6~", Toast.LENGTH_SHORT).show();
            } else {
                postEvaluation();
            }
        }
    }
    /**
     * 点击发表按钮提交数据
     */
    public void postEvaluation() {
        showLoadingMessage("\u53d1\u5e03\u4e2d\u2026");
        HashMap<String, String> params = new HashMap();
        params.put("sessionid", App.getAccount(context).getSessionid());
        params.put("uid", App.getAccount(context).getUid());
        params.put("courseid",courseId);
        params.put("module", moduleType);
        params.put("advise", adviceText);
        params.put("clientype", "androidapp");
        // String.valueOf turns a missing liveType into the text "null".
        params.put("Type", String.valueOf(liveType));
        params.put("vid", videoId);
        // The one score is sent five times, e.g. "7,7,7,7,7".
        params.put("evaluation", ratingValue+","+ratingValue+","+ratingValue+","+ratingValue+","+ratingValue);
        // Code 289 tags this request so the response and error overrides below can recognize it.
        requestApiWithCode(App.baseUrl + "/video/evaluateAuditionClass", "\u3010\u76f4\u64ad\u3011\u65b0\u793a\u4f8b\u5b98\u7f51\u8bc4\u4ef7\u89c6\u9891\u3001\u76f4\u64ad", params, 289);
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 289:
                // Shows a short toast for message 289, which onJsonResponse sends after a
                // successful submit.
                ToastUtils.makeText(getApplicationContext(), "\u53d1\u5e03\u6210\u529f\uff0c\u611f\u8c22\u8bc4\u4ef7~", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendErrorMessage(int messageId, int errorCode, String errorMessage) {
        switch (messageId) {
            case 289:
                // Error code 40003 gets a fixed dialog text; any other code shows the server's
                // message.
                if (errorCode == 40003) {
                    showErrorDialog("\u8bc4\u4ef7\u8bed\u4e0d\u80fd\u5305\u542b\u7279\u6b8a\u5b57\u7b26~");
                } else {
                    showErrorDialog(errorMessage);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onJsonResponse(JSONObject json, int messageId) {
        super.onJsonResponse(json, messageId);
        switch (messageId) {
            case 289:
                // The screen is finished first, then message 289 is sent to handler for the toast
                // in handleOtherMessage.
                finish();
                handler.obtainMessage(289).sendToTarget();
            default:
                break;
        }
    }
    private void setRatingLabel(String rating, int viewId) {
        String current = "";
        // Scores map in pairs onto five labels, e.g. "7" and "8" share one. An empty or unlisted
        // value leaves the label empty.
        switch (rating) {
            case "1":
            case "2":
                current = "\u4e0d\u6ee1\u610f";
                break;
            case "3":
            case "4":
                current = "\u4e00\u822c";
                break;
            case "5":
            case "6":
                current = "\u4e0d\u9519";
                break;
            case "7":
            case "8":
                current = "\u6ee1\u610f";
                break;
            case "9":
            case "10":
                current = "\u8d85\u8d5e";
                break;
        }
        TextView ratingText = findViewById(viewId);
        // An empty score shows a fixed text in place of the score and label.
        if (!TextUtils.isEmpty(rating)) {
            ratingText.setText(rating + "\u5206 " + current);
        } else {
            ratingText.setText("\u8bf7\u6ed1\u52a8\u6216\u70b9\u51fb\u661f\u661f\u8bc4\u4ef7");
        }
    }
    @Override
    public void setStatusBar() {
        super.setStatusBar();
        // If the dark status bar mode cannot be set, a fixed status bar color is used.
        if (!PermissionUtils.setStatusBarDarkTheme(this, true)) {
            PermissionUtils.setStatusBarColor(this, 1426063360);
        }
    }
}
