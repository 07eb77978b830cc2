package com.wellera;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.wellera.model.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /** The password hash the login requests send, on the app's own resources and SDK level. */
    @Test
    public void md5OfPasswordAndResources() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5("123456"));
        assertEquals(35, Build.VERSION.SDK_INT);
        assertEquals("Wellera", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
