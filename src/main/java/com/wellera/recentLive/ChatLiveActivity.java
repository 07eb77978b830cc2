/*
 * Chat text entry for a live room, shown as a full-width window pinned to the bottom, that returns
 * the typed text to its caller. onCreate takes an optional "message" extra as the initial text;
 * setUpViews sets up the window, reads the emoji-style preference, and links the edit box, emoji
 * panel, emoji button and EmojiconsFragment. A text watcher switches between the send button and
 * the no-content button by testing the text for Han characters, ASCII letters, digits or
 * punctuation. The send button returns the trimmed text under "msg" with RESULT_OK and closes the
 * activity.
 */
package com.wellera.recentLive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.BaseActivity;
import com.wellera.emojiUtil.EmojiKeyboardHelper;
import com.wellera.emojiUtil.EmojiconEditText;
import com.wellera.emojiUtil.EmojiconGrid;
import com.wellera.emojiUtil.EmojiconsFragment;
import com.wellera.utils.PermissionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * function:直播间聊天文字输入界面
 */

public class ChatLiveActivity extends BaseActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGrid.OnEmojiconClickedListener {

    private EmojiconEditText contentEdit;
    private ImageView emojiButton;
    /**
     * 在popuwindow中加载的内容
     */
    private EmojiKeyboardHelper emojiPopup;
    /**
     * 表情布局处理fragment
     */
    private EmojiconsFragment emojiconsFragment;
    private TextView sendButton,noContentSendButton;

    /**
     * Set only when send is pressed.
     */
    private String messageText;

    /**
     * Never null after onCreate; an empty value means the screen was opened without text.
     */
    private String initialMessage;

    private SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_enter);

        // The "message" extra can be missing, which gives null. A missing message is treated
        // as an empty one.
        if (getIntent() != null)
            initialMessage=getIntent().getStringExtra("message");
        else initialMessage = "";
        if (initialMessage == null) initialMessage = "";
        setUpViews();
    }

    private void setUpViews() {

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Full display width with bottom gravity lets the window span the screen along its lower
        // edge.
        p.width= display.getWidth();
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);

        // Private "RECENT_EMOJI" store; "useSystemDefault" defaults to false when it has never
        // been saved.
        prefs=getSharedPreferences("RECENT_EMOJI", MODE_PRIVATE);
        contentEdit =findViewById(R.id.etContent_act_chat_room);
        contentEdit.setText(initialMessage);
        if (prefs != null)
            contentEdit.setUseSystemDefault(prefs.getBoolean("useSystemDefault", false));
        contentEdit.addTextChangedListener(textWatcher);

        emojiButton = findViewById(R.id.btnEmoji_act_chat_room);

        sendButton = findViewById(R.id.content_send_msg);
        sendButton.setOnClickListener(this);

        noContentSendButton = findViewById(R.id.no_content_send_msg);

        // The helper switches between the emoji panel and the keyboard for the bound edit box; the
        // state listener below changes the button icon to match.
        emojiPopup = EmojiKeyboardHelper.with(this)
                .setEmojiView(findViewById(R.id.act_chat_room_footer_for_emojiicons))
                .bindToContent((View) findViewById(R.id.zhanshi_chat_popuwindowlinearlayout))
                .bindToEditText(contentEdit)
                .bindToEmojiButton(emojiButton);
        emojiPopup.setOnKeyboardStateListener(new EmojiKeyboardHelper.OnKeyboardStateListener() {
            @Override
            public void onStateChanged(View v, boolean keyBoardShowing) {
                if (keyBoardShowing) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        // The emoji fragment is declared in this layout and found by its id.
        emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiconsFragment.setOnUseSystemDefaultListener(new EmojiconsFragment.OnUseSystemDefaultListener() {
            @Override
            public void onUseSystemDefaultChanged(View view, boolean needKeyboard) {
                if (contentEdit != null) {
                    contentEdit.setUseSystemDefault(needKeyboard);
                    // Setting the text to its own content makes it render again under the new
                    // emoji setting; the cursor is then moved to the end.
                    contentEdit.setText(""+contentEdit.getText());
                    contentEdit.setSelection(contentEdit.getText().length());
                }
            }
        });

        // With non-empty initial text, send is available before any edit.
        if (!TextUtils.equals("", initialMessage)) {
            sendButton.setVisibility(View.VISIBLE);
            noContentSendButton.setVisibility(View.GONE);
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // If the screen opened with text, send stays visible after every edit, even when the
            // box is cleared. The no-content button keeps the state it had from setUpViews.
            if (!TextUtils.equals("", initialMessage)) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                // Example: "   " matches none of the four checks, so the no-content button shows;
                // "ok" contains letters, so send shows.
                if (containsChinese(contentEdit.getText().toString())
                        || containsLetters(contentEdit.getText().toString())
                        || containsDigit(contentEdit.getText().toString())
                        || containsPunctuation(contentEdit.getText().toString())) {
                    sendButton.setVisibility(View.VISIBLE);
                    noContentSendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    noContentSendButton.setVisibility(View.VISIBLE);

                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();

        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) ChatLiveActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the send button's window token to close the keyboard as the activity is destroyed.
        if (imm.isActive()) {imm.hideSoftInputFromWindow(sendButton.getWindowToken() , 0);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_send_msg:
                // Leading and trailing spaces are removed before the text is returned.
                messageText = contentEdit.getText().toString().trim();
                System.out.println("chat log msg == " + messageText);
                Intent inSend = new Intent();
                // The caller reads the text from "msg" in its result.
                inSend.putExtra("msg", messageText);
                setResult(RESULT_OK, inSend);
                finish();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onEmojiconClicked(emoji.Emojicon emojicon) {
        if (contentEdit != null && emojiconsFragment != null) {
            // Both the insertion and the backspace below go through the fragment, which edits
            // contentEdit directly.
            emojiconsFragment.input(contentEdit, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        if (contentEdit != null && emojiconsFragment != null) {
            emojiconsFragment.backspace(contentEdit);
        }
    }

    @Override
    public void setStatusBar() {
        PermissionUtils.setRootViewFitsSystemWindows(this, true);
    }

    /**
     * Compiles the pattern on each call; find() returns on the first Han character in the range.
     */
    public static boolean containsChinese(String input) {
        // 定义汉字的正则表达式模式
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]"); // \u4E00 到 \u9FA5 是汉字的 Unicode 范围

        // 使用正则表达式匹配
        Matcher matcher = pattern.matcher(input);

        // 如果找到匹配项，则表示字符串包含汉字
        return matcher.find();
    }

    public static boolean containsLetters(String str) {
        // Empty input returns false; only ASCII letters count, so accented letters do not.
        if(!str.isEmpty()) {
            // matches() needs the whole string to match; DOTALL lets "." match line breaks too.
            String pattern = ".*[a-zA-Z]+.*";
            return Pattern.compile(pattern, Pattern.DOTALL).matcher(str).matches();
        }
        return false;
    }

    /**
     * Character.isDigit also accepts non-ASCII digits such as full-width ones.
     */
    public static boolean containsDigit(String str) {
        int strLen = str.length();
        // 遍历字符串中的每个字符
        for (int i = 0; i < strLen; i++) {
            // 检查当前字符是否为数字
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Removes every Unicode punctuation character and compares lengths. Example: "ok!" has length
     * 3 before and 2 after, so the method returns true.
     */
    public boolean containsPunctuation(String text) {
        // 使用正则表达式替换所有标点符号
        String stringWithoutPunctuation = text.replaceAll("\\p{P}", "");

        // 比较原始字符串和去除标点符号后的字符串，如果不相同则说明包含标点符号
        return text.length() != stringWithoutPunctuation.length();

    }

}
