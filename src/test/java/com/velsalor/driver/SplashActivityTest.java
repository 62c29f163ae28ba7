package com.velsalor.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the splash shows the version and, with no stored account, routes to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppHost {

    @Test
    public void showsVersionThenLogin() {
        Activity splash = AppHost.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(AppHost.texts(splash).contains("v1.0.110 (1410)"));
        AppHost.advance(1_500);
        assertEquals(LoginActivity.class, AppHost.next().getClass());
    }
}
