package com.wellera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.wellera.bean.Account;
import com.wellera.utils.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A saved account is read back from prefs for three hours, then an empty one stands in. */
    @Test
    public void accountExpiresAfterThreeHours() {
        App.saveAccount(context, new Gson().fromJson("{\"uid\":\"1001\"}", Account.class));
        App.restoreAccountFromBundle(new Bundle()); // forget the cached copy
        assertEquals("1001", App.getAccount(context).getUid());

        new PrefsHelper(context, null, 0).edit()
                .putLong("app_account_time", System.currentTimeMillis() - 3 * 3600_000L - 1000).commit();
        App.restoreAccountFromBundle(new Bundle());
        assertNull(App.getAccount(context).getUid());
    }

    /** getInstance restores the cached category and its first course when none is loaded. */
    @Test
    public void getInstanceRestoresCachedCourse() {
        new PrefsHelper(context, null, 0).edit().putString("App_category",
                "{\"categoryId\":11,\"courseList\":[{\"id\":\"101\",\"title\":\"a\"},{\"id\":\"102\"}]}").commit();
        App.getInstance().homeCourses = null;
        assertEquals(11, App.getInstance().homeCourses.getCategoryId());
        assertEquals("101", App.getInstance().currentCourse.getId());
    }
}
