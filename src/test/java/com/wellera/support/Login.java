package com.wellera.support;

import android.content.Context;

import com.google.gson.Gson;
import com.wellera.App;
import com.wellera.StatusHolder;
import com.wellera.bean.Account;
import com.wellera.utils.PrefsHelper;

import stubserver.StubServer;

/** Puts the app in the state a start-up with a login leaves: SDKs set up, a server session, the saved account and login prefs. */
public final class Login {

    private Login() {
    }

    public static Account as(StubServer server, Context context, String uid) {
        String session = server.newSession(server.find("users", "uid", uid));
        Account account = new Gson().fromJson("{\"uid\":\"" + uid + "\",\"sessionid\":\"" + session + "\"}", Account.class);
        App.saveAccount(context, account);
        new PrefsHelper(context, null, 0).edit().putBoolean("login_state", true).putString("sessionid", session)
                .putBoolean("isFirstOpen", false).commit();
        StatusHolder.getInstance().setStatus(1);
        App.hasUpdate = false; // a real login, not a guest's (a guest test may have left it set)
        App.getInstance().initSdks(); // as Splash does on every open after the first
        return account;
    }
}
