/*
 * Relays push-message parameters to SplashActivity. It copies the three string extras it was
 * started with onto a new intent, under the same keys, starts SplashActivity with it and finishes
 * at once.
 */
package com.wellera.activities;

import android.content.Intent;
import android.os.Bundle;

import com.wellera.R;
import com.wellera.loginandregister.SplashActivity;

/**
 * 中间activity，接受推送消息的参数，转交给SplashActivity处理
 */
public class PushNextActivity extends BaseActivity {
    private String clientId;
    private String msgId;
    private String transmissionContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_next);
        forwardToSplash();
    }

    private void forwardToSplash() {
        /**
         * 进入中间Activity（PushNextActivity），接受推送透传消息的参数，传给SplashActivity处理
         */
        if(getIntent()!=null){
           clientId=getIntent().getStringExtra("CLIENT_ID");
           msgId=getIntent().getStringExtra("MSG_ID");
           transmissionContent=getIntent().getStringExtra("transmissionContent");
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("CLIENT_ID",clientId);
        intent.putExtra("MSG_ID",msgId);
        intent.putExtra("transmissionContent",transmissionContent);
        startActivity(intent);
        // Finishing here keeps this relay activity off the back stack behind SplashActivity.
        finish();
    }
}
