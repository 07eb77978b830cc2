package com.wellera.support;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.bean.Account;
import com.wellera.fragments.HomepageFragment;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Main on the home tab of an exam of study type 1 (HomepageFragment), with its index data shown. */
public final class Homepage {

    private Homepage() {
    }

    public static HomepageFragment open(StubServer server, Context context) throws Exception {
        server.find("users", "uid", "1001").addProperty("interestCategoryId", 13);
        // the account as a phone login leaves it: the public-class requests send its phone, name and avatar
        Account account = Login.as(server, context, "1001");
        App.saveAccount(context, new Gson().fromJson("{\"uid\":\"1001\",\"tel\":\"13800000001\",\"nickname\":\"考友000001\","
                + "\"icon\":\"\",\"sessionid\":\"" + account.getSessionid() + "\"}", Account.class));
        App.lastTabIndex = -1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl) instanceof HomepageFragment);
        HomepageFragment page = (HomepageFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        RecyclerView micro = page.getView().findViewById(R.id.hoempagemicroclassrlview);
        TestServer.waitFor(() -> micro.getAdapter() != null && micro.getChildCount() == micro.getAdapter().getItemCount());
        Thread.sleep(2100); // the home buttons take one tap per 2 s (ClickThrottle), also across tests
        return page;
    }
}
