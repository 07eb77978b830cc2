package com.wellera.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.fragments.HomepageFragment;
import com.wellera.loginandregister.PassWordLoginActivity;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Main on the home tab of an exam of study type 1 (HomepageFragment), with its index data shown. */
public final class Homepage {

    private Homepage() {
    }

    public static HomepageFragment open(StubServer server, Context context) throws Exception {
        server.find("users", "uid", "1001").addProperty("interestCategoryId", 13);
        Login.as(server, context, "1001");
        // a password login: the public-class requests send the phone of its reply, the name and avatar of the profile
        PassWordLoginActivity login = Robolectric.buildActivity(PassWordLoginActivity.class,
                new Intent(context, PassWordLoginActivity.class).putExtra("ShortMsgTel", "13800000001")).setup().get();
        ((EditText) login.findViewById(R.id.enterpwd_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TestServer.waitFor(() -> App.getAccount(context).getIcon() != null && shadowOf(login).peekNextStartedActivity() != null);
        return open(shadowOf(login).getNextStartedActivity());
    }

    /** Main as a login or the exam choice starts it ({@code intent}), on its home tab. */
    public static HomepageFragment open(Intent intent) throws Exception {
        App.lastTabIndex = -1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof HomepageFragment);
        HomepageFragment page = (HomepageFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        RecyclerView micro = page.getView().findViewById(R.id.hoempagemicroclassrlview);
        TestServer.waitFor(() -> micro.getAdapter() != null && micro.getChildCount() == micro.getAdapter().getItemCount());
        Thread.sleep(2100); // the home buttons take one tap per 2 s (ClickThrottle), also across tests
        return page;
    }
}
