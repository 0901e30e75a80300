/*
 * Drives the splash screen through Robolectric to check where each start leads. A start with no
 * channel id goes to the guide pages and sets the channel id to "8000", and the guide's start
 * button then leads to login. A later start goes straight to login, and a start with a user id
 * already set goes to the main screen. Each step reads the intent the shadow recorded instead of
 * running the next activity.
 */
package com.xy.profit.allian.ui.kits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashAtyTest {

    /**
     * Builds and resumes a new SplashAty, then runs the main looper three seconds ahead so
     * navigation the splash posts with a delay can fire, and returns the intent it started, or
     * null if none.
     */
    private Intent launchSplash() {
        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideLaterLaunchesGoToLoginOrWithASessionToMain() {
        // A null channel id makes this start count as the first launch.
        AppConfig.channelId = null;
        Intent next = launchSplash();
        assertEquals(GuidePageAty.class.getName(), next.getComponent().getClassName());
        assertEquals("8000", AppConfig.channelId);

        GuidePageAty guide = Robolectric.buildActivity(GuidePageAty.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.guideViewPager);
        // Jumps to the last guide page without animation; the loop below clicks the start button
        // on whichever child shows it, because the pager's child order need not follow page order.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.btnStart);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        assertEquals(LoginAty.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        assertEquals(LoginAty.class.getName(), launchSplash().getComponent().getClassName());

        // AppConfig fields are static and outlive this test, so the finally block clears userId
        // again even when the assertion fails.
        AppConfig.userId = "1"; // a member logged in earlier in this process
        try {
            assertEquals(MainActivity.class.getName(), launchSplash().getComponent().getClassName());
        } finally {
            AppConfig.userId = null;
        }
    }
}
