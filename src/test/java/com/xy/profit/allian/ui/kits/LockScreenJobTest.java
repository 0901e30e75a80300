/*
 * Tests the lock screen shown after the screen goes off. After a login, the test creates
 * LockScreenService by hand, and a SCREEN_OFF broadcast then leads to LockScreenActivity being
 * started. That screen shows a clock and a vertical pager of ads from getReadad. Sliding right
 * opens the current ad and, when the ad has a price, earns points, while sliding left only
 * unlocks. The controller kept in screen lets tests recreate, pause, resume and destroy the
 * activity, and some tests hold the server's lock to keep its answers back.
 */
package com.xy.profit.allian.ui.kits;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.newMemberLogin;
import static com.xy.profit.allian.AppTestSupport.settle;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.lockscreen.LockScreenService;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {

    private Store server;
    private Application app;
    /**
     * Controller of the latest lock screen, kept for lifecycle calls after the screen is built.
     */
    private ActivityController<LockScreenActivity> screen;

    @Before
    public void setUp() {
        server = freshServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs in, runs the service the app's start-up started, turns the screen off and opens what it starts. */
    private LockScreenActivity screenOff() {
        loggedIn();
        LockScreenActivity lock = lockScreen();
        ViewPager pager = lock.findViewById(R.id.verticalviewpager);
        // The pager gets its adapter once the two seeded ads arrive.
        waitFor("ads", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        return lock;
    }

    private void loggedIn() {
        newMemberLogin("13800000010", "0");
        // Logging in starts LockScreenService. Robolectric only records the start, so the service
        // is created from that intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LockScreenService.class, service).create();
    }

    private LockScreenActivity lockScreen() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs the broadcast receiver so the activity it starts can be read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        screen = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        return screen.get();
    }

    /** A finger from (x, y) moved by (dx, dy) in steps, then lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 30 ms apart cover the distance evenly. With dx 200, each step adds 20, and the
        // lift comes at 330 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Lets the pager or slider settle after the lift.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Slides the lock-screen slider sideways from its middle. */
    private static void slide(LockScreenActivity lock, float dx) {
        View slider = lock.findViewById(R.id.sliderLayout);
        // Starts at the slider's centre. In these tests a positive dx reads the ad and a negative
        // dx unlocks.
        drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, dx, 0);
    }

    private static String text(LockScreenActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static boolean shown(LockScreenActivity lock, int id) {
        return lock.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void screenOffShowsClockAndAdsAndSlidingToReadPaysAndOpensTheAd() {
        LockScreenActivity lock = screenOff();
        assertTrue(text(lock, R.id.tvTime).matches("\\d\\d:\\d\\d"));
        assertEquals(DateUtils.getDate(), text(lock, R.id.tvDate));
        assertEquals(DateUtils.getWeek(), text(lock, R.id.tvWeek));
        // The first ad's price is shown as the coin to earn.
        assertEquals("+0.05", text(lock, R.id.tvLeftCoin));
        assertTrue(shown(lock, R.id.tvLeftCoin));
        // On the first of two pages only the down arrow shows.
        assertTrue(shown(lock, R.id.ivBottomArrow));
        assertFalse(shown(lock, R.id.ivTopArrow));
        lock = screen.recreate().get(); // restored from its saved state, as after its process ended
        settle();

        slide(lock, 200);
        waitForToast("加分成功");
        // The recorded points are the shown price times 1000: 0.05 gives 50 here, and 0.08 gives
        // 80 in the last test.
        assertEquals(50, server.pointsFor(AppConfig.userId, "readad:1"), 0);
        Intent page = shadowOf(lock).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://api.example/fishlock/static/ad1.html", page.getDataString());
        // Reading opens the ad's page with a view intent and closes the lock screen.
        assertTrue(lock.isFinishing());
        screen.destroy();
        // Destroying the screen must remove the clock's pending updates from its handler.
        assertFalse(lock.handler.hasCallbacks(lock.clockRunnable));
    }

    @Test
    public void unlockSendsNothingAndAnAdThatPaysNothingAddsNoPoints() {
        LockScreenActivity lock = screenOff();
        // Cleared so that only calls made by the unlock would remain.
        server.calls.clear();
        slide(lock, -200);
        assertTrue(lock.isFinishing());
        assertNull(shadowOf(lock).getNextStartedActivity());
        settle();
        // Unlocking sends nothing to the server.
        assertTrue(server.calls.isEmpty());

        // the next screen-off: swipe up to the second ad, which pays nothing, and read it
        lock = lockScreen();
        View pager = lock.findViewById(R.id.verticalviewpager);
        // Waits for the new screen's ad request, then lets its answer arrive before swiping.
        waitFor("ads again", () -> server.calls.contains("getReadad"));
        settle();
        // A drag up by 70% of the height, starting 80% of the way down, turns to the second ad.
        drag(pager, pager.getWidth() / 2f, pager.getHeight() * 0.8f, 0, -pager.getHeight() * 0.7f);
        screen.pause().resume();
        // The second ad pays nothing, so no coin shows. On the last page only the up arrow shows.
        assertFalse(shown(lock, R.id.tvLeftCoin));
        assertTrue(shown(lock, R.id.ivTopArrow));
        assertFalse(shown(lock, R.id.ivBottomArrow));
        slide(lock, 200);
        assertEquals("http://api.example/fishlock/static/ad2.html", shadowOf(lock).getNextStartedActivity().getDataString());
        settle();
        // Reading an ad that pays nothing sends no points call, so only the ad request is
        // recorded.
        assertEquals(List.of("getReadad"), server.calls);
        assertEquals(0, server.pointsFor(AppConfig.userId, "readad:2"), 0);
    }

    @Test
    public void slidingToReadBeforeAnyAdListOpensNothing() {
        loggedIn();
        synchronized (server) { // the first ad list has not come yet
            LockScreenActivity lock = lockScreen();
            slide(lock, 200);
            // Sliding right with no ad list starts nothing.
            assertNull(shadowOf(lock).getNextStartedActivity());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the ads' pictures
    public void aChangedAdListShowsAndPaysTheNewFirstAdOnTheNextLockScreen() {
        LockScreenActivity lock = screenOff();
        View pager = lock.findViewById(R.id.verticalviewpager);
        drag(pager, pager.getWidth() / 2f, pager.getHeight() * 0.8f, 0, -pager.getHeight() * 0.7f);
        slide(lock, -200); // unlocked on the second page
        Map<String, String> ad2 = Store.find(server.ads, "id", "2");
        // Ad 2 now pays 0.08 and moves to the front of the server's list.
        ad2.put("cpa_price", "0.08");
        server.ads.remove(ad2);
        server.ads.add(0, ad2);

        // the next lock screen shows the cached list until getReadad answers: page 0, with ad 1's coin
        LockScreenActivity next;
        synchronized (server) { // the stand-in answers nothing meanwhile
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            next = Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            // Before the new answer, the screen still shows ad 1's 0.05 from the list it kept.
            assertEquals("+0.05", text(next, R.id.tvLeftCoin));
            pager = next.findViewById(R.id.verticalviewpager); // swiped to ad 2 before the answer
            drag(pager, pager.getWidth() / 2f, pager.getHeight() * 0.8f, 0, -pager.getHeight() * 0.7f);
        }
        // then the server's list: page 0 is ad 2, its picture and its coin, and reading pays ad 2
        waitFor("new list", () -> text(next, R.id.tvLeftCoin).equals("+0.08"));
        Fragment page0 = ((LockScreenActivity.AdPagerAdapter) ((ViewPager) next.findViewById(R.id.verticalviewpager))
                .getAdapter()).getItem(0);
        // The fragment for position 0 is attached after the list changes, so its view can be
        // inspected.
        assertTrue(page0.isAdded());
        ImageView image = page0.getView().findViewById(R.id.textview);
        // Reads one pixel of the decoded bitmap, which needs native graphics mode.
        waitFor("ad 2's picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF4A4A4A);
        slide(next, 200);
        waitForToast("加分成功");
        // Reading pays ad 2's new price, 0.08 as 80 points, and opens ad 2's page.
        assertEquals(80, server.pointsFor(AppConfig.userId, "readad:2"), 0);
        assertEquals("http://api.example/fishlock/static/ad2.html", shadowOf(next).getNextStartedActivity().getDataString());
    }
}
