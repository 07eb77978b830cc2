package com.wellera.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellera.StatusHolder;
import com.wellera.loginandregister.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNextActivityTest {

    /** A push's extras are handed on to the splash screen under the same keys. */
    @Test
    public void forwardsThePushToSplash() {
        StatusHolder.getInstance().setStatus(1);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushNextActivity.class)
                .putExtra("CLIENT_ID", "c1").putExtra("MSG_ID", "m1").putExtra("transmissionContent", "{\"pageId\":\"2\"}");
        PushNextActivity activity = Robolectric.buildActivity(PushNextActivity.class, push).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("CLIENT_ID"));
        assertEquals("m1", next.getStringExtra("MSG_ID"));
        assertEquals("{\"pageId\":\"2\"}", next.getStringExtra("transmissionContent"));
        assertTrue(activity.isFinishing());
    }
}
