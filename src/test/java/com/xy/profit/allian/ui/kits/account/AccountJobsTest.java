/*
 * Exercises the account screens against a fresh stub server: registering with an inviter, logging
 * in and being logged in again from saved credentials, form checks that must stop before any
 * request, a refused login, and a password reset. Registration and reset both start from LoginAty,
 * where a link opens a dialog that takes the phone number; verifyPhone fills and confirms it, and
 * next then picks up the activity started from there. Besides the screens, each test checks the
 * server's stored members or its call log.
 */
package com.xy.profit.allian.ui.kits.account;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.lastToast;
import static com.xy.profit.allian.AppTestSupport.login;
import static com.xy.profit.allian.AppTestSupport.next;
import static com.xy.profit.allian.AppTestSupport.settle;
import static com.xy.profit.allian.AppTestSupport.type;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.MainActivity;
import com.xy.profit.allian.ui.kits.WebLoaderAty;
import com.xy.profit.allian.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Replaced by freshServer before each test, so members and recorded calls from one test do not
     * leak into the next.
     */
    private Store server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    /** Taps the link on LoginAty and confirms the phone number in the SMS-verification page. */
    private LoginAty verifyPhone(int linkId, String phone) {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        login.findViewById(linkId).performClick();
        // Reads the latest dialog, so the link click must show the verification dialog at once;
        // the dialog's view is the EditText itself, which is why the phone is set on it directly.
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(page).getView()).setText(phone);
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void registeredMemberLogsInAndIsRememberedForTheNextStart() {
        // The inviter is put straight into the store; its id is typed as the invite number below
        // and must come back as the new member's pid.
        String inviter = server.register("13900000001", "secret", "0").get("id");
        RegisterAty register = next(verifyPhone(R.id.tvRegister, "13800000001"), RegisterAty.class);
        // The phone confirmed in the dialog is carried into RegisterAty and shown in tvMobile.
        assertEquals("13800000001", ((android.widget.TextView) register.findViewById(R.id.tvMobile)).getText().toString());

        type(register, R.id.tvPwd, "abc123");
        type(register, R.id.tvPwd2, "abc123");
        type(register, R.id.tvInviteNo, inviter);
        ((CheckBox) register.findViewById(R.id.checkBox1)).setChecked(true);
        register.findViewById(R.id.okBtn).performClick();
        // Waiting for RegisterAty to finish makes sure the registration reply has been handled
        // before the store is searched.
        waitFor("registered", register::isFinishing);
        // Members are looked up by "email", which holds the phone number in these tests.
        assertEquals(inviter, Store.find(server.members, "email", "13800000001").get("pid"));

        login("13800000001", "abc123");
        assertEquals(Store.find(server.members, "email", "13800000001").get("id"), AppConfig.userId);

        // the saved credentials log in by themselves on the next start
        AppConfig.userId = null;
        // With userId cleared and nothing typed, a new LoginAty must still reach MainActivity and
        // set userId again, which only the credentials saved by the earlier login can do.
        next(Robolectric.buildActivity(LoginAty.class).setup().get(), MainActivity.class);
        assertTrue(AppConfig.userId != null);
    }

    @Test
    public void registerChecksTheFormBeforeSending() {
        RegisterAty register = next(verifyPhone(R.id.tvRegister, "13800000002"), RegisterAty.class);
        // Each click fixes one rule so the next rule's toast is reached: empty password first,
        // then mismatched passwords, then the unchecked terms box.
        register.findViewById(R.id.okBtn).performClick();
        assertEquals("密码不能为空！", lastToast());
        type(register, R.id.tvPwd, "abc123");
        type(register, R.id.tvPwd2, "abc124");
        register.findViewById(R.id.okBtn).performClick();
        assertEquals("两次输入密码不一致！", lastToast());
        type(register, R.id.tvPwd2, "abc123");
        register.findViewById(R.id.okBtn).performClick();
        assertEquals("请同意《使用条款和隐私政策》！", lastToast());
        // settle lets queued work run, so the empty call log proves none of the three clicks sent
        // a request.
        settle();
        assertTrue(server.calls.isEmpty());

        // The terms link opens a web page activity, with the policy address passed in the "_url"
        // extra.
        register.findViewById(R.id.tvDoc).performClick();
        assertEquals("http://server.example/fishlock/static/app_private.html",
                shadowOf(register).getNextStartedActivity().getStringExtra("_url"));
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStays() {
        server.register("13800000003", "right", "0");
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        type(login, R.id.tvName, "13800000003");
        type(login, R.id.tvPwd, "wrong");
        login.findViewById(R.id.okBtn).performClick();
        // The toast text is the server's refusal, so once it appears the reply has been handled
        // and the checks below cannot run too early.
        waitForToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppConfig.userId);
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        // The first click has only a password and the second only a name; both must be stopped on
        // the device.
        type(login, R.id.tvPwd, "x");
        login.findViewById(R.id.okBtn).performClick();
        assertEquals("登录名不能为空！", lastToast());
        type(login, R.id.tvName, "13800000004");
        type(login, R.id.tvPwd, "");
        login.findViewById(R.id.okBtn).performClick();
        assertEquals("密码不能为空！", lastToast());
        settle();
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void resetPasswordLogsInAndTheOldOneNoLonger() {
        // Registered with "old" so that, after the reset, the old password is refused with the
        // server's message and only "new1" logs in.
        server.register("13800000005", "old", "0");
        FindPwdAty find = next(verifyPhone(R.id.tvFindpwd, "13800000005"), FindPwdAty.class);
        type(find, R.id.tvPwd, "new1");
        type(find, R.id.tvPwd2, "new2");
        find.findViewById(R.id.okBtn).performClick();
        assertEquals("两次输入密码不一致！", lastToast());
        type(find, R.id.tvPwd2, "new1");
        find.findViewById(R.id.okBtn).performClick();
        // FindPwdAty finishing marks the reset reply as handled, so the logins below see the new
        // password.
        waitFor("reset", find::isFinishing);

        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        type(login, R.id.tvName, "13800000005");
        type(login, R.id.tvPwd, "old");
        login.findViewById(R.id.okBtn).performClick();
        waitForToast("密码错误");
        assertFalse(login.isFinishing());
        login("13800000005", "new1");
    }
}
