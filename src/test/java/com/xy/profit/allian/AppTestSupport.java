package com.xy.profit.allian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.profit.allian.ui.kits.MainActivity;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.utils.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.StubServer;
import server.Store;

/** What the tests share: the server stand-in, waiting for its answers, toasts, screens, a login. */
public final class AppTestSupport {

    private static App lastApp;

    private AppTestSupport() {
    }

    /** Starts the server stand-in once, reseeds it and forgets the last member; storage is mounted as on a phone. */
    public static Store freshServer() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (lastApp != null && lastApp != App.getInstance()) {
            // an answer to the previous test's screens must not reach them during this test
            lastApp.getRequestQueue().cancelAll(request -> true);
            lastApp.getRequestQueue().stop();
        }
        lastApp = App.getInstance();
        StubServer.start();
        StubServer.reset();
        AppConfig.userId = null;
        AppConfig.shareUrl = null;
        AppConfig.shareLandingUrl = null;
        return StubServer.state();
    }

    /** Runs the main looper until the condition holds: Volley answers on its own threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets pending answers arrive when the test expects nothing to change. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast; AppConfig shows its toasts in R.layout.toastlayout. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view != null ? ((TextView) view.findViewById(R.id.textView1)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    /** Waits until the activity starts the expected one, then creates, starts and resumes it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginAty as a member of the stand-in and returns the MainActivity it opens. */
    public static MainActivity login(String phone, String password) {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before this login are not its answer
        }
        type(login, R.id.tvName, phone);
        type(login, R.id.tvPwd, password);
        login.findViewById(R.id.okBtn).performClick();
        return next(login, MainActivity.class);
    }

    /** Registers a member in the stand-in (parent "0" for none) and logs in as it. */
    public static MainActivity newMemberLogin(String phone, String parentId) {
        StubServer.state().register(phone, "pw" + phone, parentId);
        return login(phone, "pw" + phone);
    }
}
