/*
 * Checks the launch path: the package's launch Intent must name SplashActivity, which shows its
 * logo once built and then finishes after starting MainActivity.
 */
package com.telvario.shop;

import static com.telvario.shop.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash animates, then opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Resets the backend and puts its address in the shop.base_url property; no user is logged
        // in for this test.
        ShopTestSupport.backend();
    }

    @Test
    public void launcherSplashAnimatesThenOpensHome() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telvario.shop");
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.splashView);
        assertNotNull(splash.logoImage);
        assertEquals(View.VISIBLE, splash.logoImage.getVisibility());

        // The splash finishes on the main looper's clock, so waitFor idles it in 10 ms steps; by
        // then the footer is visible and MainActivity's Intent is queued.
        waitFor(() -> splash.isFinishing());
        assertEquals(View.VISIBLE, splash.footerView.getVisibility());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
