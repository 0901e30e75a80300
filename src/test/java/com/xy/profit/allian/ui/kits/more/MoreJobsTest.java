/*
 * Robolectric tests of the more tab and the profile screens it leads to, run against a fresh store
 * with one newly registered, logged-in member. Each test opens the tab, waits for the info reply
 * to fill it, taps rows, and checks either the activity that starts or the store row after an
 * edit. Editors started for a result are built by hand from the captured intent. Their result is
 * then handed back with handBack, so every edit goes through edit and then handBack in that order.
 * The member's store row is held in me and read directly to see what the server saved.
 */
package com.xy.profit.allian.ui.kits.more;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.lastToast;
import static com.xy.profit.allian.AppTestSupport.login;
import static com.xy.profit.allian.AppTestSupport.newMemberLogin;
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

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.CustomProgressDialog;
import com.xy.profit.allian.ui.kits.MainActivity;
import com.xy.profit.allian.ui.kits.MidAppAboutAty;
import com.xy.profit.allian.ui.kits.MidAppContactStaffAty;
import com.xy.profit.allian.ui.kits.MoreFragment;
import com.xy.profit.allian.ui.kits.WebLoaderAty;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.ui.kits.deposit.DepositAty;
import com.xy.profit.allian.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    private Store server;
    /**
     * Set by setUp to the activity left after the member logs in; moreTab starts from it.
     */
    private MainActivity main;
    /**
     * The live store row for the member. Its values change when the app's requests are handled,
     * and tests also write to it to seed fields before a screen loads.
     */
    private Map<String, String> me;

    @Before
    public void setUp() {
        server = freshServer();
        main = newMemberLogin("13700000001", "0");
        // The member is looked up by the email field, which holds the phone number used to
        // register.
        me = Store.find(server.members, "email", "13700000001");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up from the decor view, so both helpers share one lookup.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The more tab's view once getInfo has filled it. */
    private View moreTab() {
        // The fragment appears only after the tab tap is processed, so the manager's list is
        // scanned again on each poll.
        main.findViewById(R.id.rl_more).performClick();
        // A one-element array lets the lambda pass the found view out.
        View[] view = new View[1];
        waitFor("more tab", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MoreFragment) view[0] = f.getView();
            }
            // A non-empty phone text means the info reply has filled the tab; before that the view
            // is not yet usable.
            return view[0] != null && text(view[0], R.id.tvPhone).length() > 0;
        });
        return view[0];
    }

    private UserInfoAty userInfo() {
        moreTab().findViewById(R.id.userInfo).performClick();
        UserInfoAty info = next(main, UserInfoAty.class);
        // Same wait as for the tab: the phone field stays empty until the screen's info reply
        // arrives.
        waitFor("user info", () -> text(info, R.id.tvPhone).length() > 0);
        return info;
    }

    /** Taps the row and opens the edit screen it starts for a result. */
    private <T extends Activity> T edit(Activity from, int row, Class<T> editor) {
        // Clearing the call log first means later checks see only the requests this editor makes.
        server.calls.clear();
        from.findViewById(row).performClick();
        // The row must start the editor for a result; a plain start would leave no entry here and
        // fail the test.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), started.getComponent().getClassName());
        // Robolectric does not launch started activities, so the editor is created from the
        // captured intent, which keeps its extras.
        return Robolectric.buildActivity(editor, started).setup().get();
    }

    private static void handBack(Activity from, Activity screen) {
        // The editor finishes asynchronously after its save request, so the test waits for it to
        // finish before reading its result.
        waitFor("result", screen::isFinishing);
        // Handing the result back by hand plays the system's part, so the profile's result
        // handling runs as it does in the app.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void moreTabShowsTheMemberAndOpensItsRows() {
        View more = moreTab();
        assertEquals("13700000001", text(more, R.id.tvPhone));
        assertEquals(me.get("nickname"), text(more, R.id.tvName));
        ImageView avatar = more.findViewById(R.id.iv_logo);
        // The avatar loads asynchronously; a fade may wrap it in a TransitionDrawable whose layer
        // 1 is the final image.
        waitFor("avatar", () -> avatar.getDrawable() != null);
        Drawable d = avatar.getDrawable();
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        // legacy graphics draw no pixels: CropCircleTransformation's circle crop shows as a redrawn square bitmap
        Bitmap round = ((BitmapDrawable) d).getBitmap();
        assertEquals(round.getWidth(), round.getHeight());
        assertTrue(shadowOf(round).getDescription().contains("Bitmap at (0.0,0.0)"));

        // Paired by index with opens: each row tap must start the class at the same position.
        int[] rows = {R.id.userInfo, R.id.about_deposit, R.id.about_questions};
        Class<?>[] opens = {UserInfoAty.class, DepositAty.class, WebLoaderAty.class};
        Intent started = null;
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes each entry, so each pass sees only the activity its
            // own tap started.
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
        }
        // After the loop, started holds the questions row's intent, which carries the page address
        // in its _url extra.
        assertEquals("http://server.example/fishlock/static/user_questions.html", started.getStringExtra("_url"));
    }

    @Test
    public void contactShowsTheQqNumberAndAboutTheVersion() {
        View more = moreTab();
        more.findViewById(R.id.about_kufu).performClick();
        assertEquals("123456789", text(next(main, MidAppContactStaffAty.class), R.id.tv_qq_contact));
        more.findViewById(R.id.about_aboutus).performClick();
        MidAppAboutAty about = next(main, MidAppAboutAty.class);
        assertEquals("联盟赚", text(about, R.id.tvAppName));
        assertEquals("版本号：4.0.1", text(about, R.id.tvVersion));
    }

    @Test
    public void profileShowsEditsAndLogsOut() {
        // Seeding the row before the screen opens lets the info reply carry these values; sex "1"
        // shows as the text checked below.
        me.put("sex", "1");
        me.put("birthday", "1990-05-01");
        UserInfoAty info = userInfo();
        // Values on this screen carry a trailing space, so the expected strings include it.
        assertEquals("13700000001 ", text(info, R.id.tvPhone));
        assertEquals(me.get("nickname") + " ", text(info, R.id.tvName));
        assertEquals("女 ", text(info, R.id.tvSex));
        assertEquals("1990-05-01 ", text(info, R.id.tvBirthday));
        waitFor("avatar", () -> ((ImageView) info.findViewById(R.id.iv_logo)).getDrawable() != null);

        // real name or Alipay missing: both at once, with the points that brings
        AppConfig.realName = null; // as before any getInfo reply, e.g. offline
        // With no real name known, the email row opens the combined editor instead of the
        // single-field one.
        UtilEditTextExtraAty extra = edit(info, R.id.rlEmail, UtilEditTextExtraAty.class);
        assertEquals("", text(extra, R.id.etName1));
        type(extra, R.id.etName1, "张三");
        // Submitting with only the name filled is refused with a toast, and the screen stays open.
        extra.findViewById(R.id.getIntPointBtn).performClick();
        assertEquals("内容错误，请重新填写", lastToast());
        type(extra, R.id.etName2, "zs@alipay.example");
        extra.findViewById(R.id.getIntPointBtn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // With both fields filled, saving shows a progress dialog until the reply, which closes
        // it.
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        waitForToast("积分获取成功!");
        handBack(info, extra);
        assertFalse(progress.isShowing());
        assertEquals("张三", me.get("realname"));
        assertEquals("zs@alipay.example", me.get("alipayemail"));
        assertEquals("zs@alipay.example", text(info, R.id.tvEmail));
        // Filling both fields at once credits 500 points to the member.
        assertEquals(500, server.points(me.get("id"), false, false), 0.001);

        // each row alone through UtilEditTextAty and modUser
        int[] rows = {R.id.name, R.id.realname, R.id.rlEmail};
        // Indexed together with rows and values: each row's edit must land in the store field at
        // the same position.
        String[] keys = {"nickname", "realname", "alipayemail"};
        String[] values = {"小明", "李四", "ls@alipay.example"};
        for (int i = 0; i < rows.length; i++) {
            UtilEditTextAty one = edit(info, rows[i], UtilEditTextAty.class);
            type(one, R.id.etName, values[i]);
            one.findViewById(R.id.saveBtn).performClick();
            handBack(info, one);
            // Copied into locals because the lambda needs effectively final values.
            String key = keys[i], value = values[i];
            // modUser updates the store asynchronously, so the field is polled.
            waitFor(key, () -> value.equals(me.get(key)));
        }
        // The profile reloads after each result, so the new name and real name appear on screen.
        waitFor("reloaded", () -> text(info, R.id.tvName).equals("小明 ")
                && text(info, R.id.tvAccountRealName).equals("李四"));

        // an empty nickname keeps the old one
        UtilEditTextAty empty = edit(info, R.id.name, UtilEditTextAty.class);
        assertEquals("小明", text(empty, R.id.etName));
        // A blank entry still sends modUser, but the stored and shown nickname stay unchanged.
        type(empty, R.id.etName, " ");
        empty.findViewById(R.id.saveBtn).performClick();
        handBack(info, empty);
        waitFor("modUser", () -> server.calls.contains("modUser"));
        // Waiting for the call shows the request was made; settling lets its reply be applied
        // before the unchanged values are checked.
        settle();
        assertEquals("小明", me.get("nickname"));
        assertEquals("小明 ", text(info, R.id.tvName));

        // Clears older entries, so the next started activity read is the one the exit row starts.
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.rlExit).performClick();
        assertNull(AppConfig.userId);
        // Logging out sets the saved password to an empty string rather than removing it, and
        // finishes the main screen.
        assertEquals("", info.getSharedPreferences(LoginAty.TAG, Context.MODE_PRIVATE).getString("_login_pwd", null));
        assertTrue(main.isFinishing());
        assertEquals(LoginAty.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordChangeChecksAndKeepsARefusedOne() {
        UserInfoAty info = userInfo();
        info.findViewById(R.id.modpwd).performClick();
        ModPasswordAty mod = next(info, ModPasswordAty.class);
        server.calls.clear();
        // The checks run in order: old password, new password, confirmation, then match, and each
        // failure shows its own toast.
        mod.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入原密码", lastToast());
        type(mod, R.id.etOldPwd, "wrong");
        mod.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入新密码", lastToast());
        type(mod, R.id.etNewPwd1, "fresh1");
        mod.findViewById(R.id.saveBtn).performClick();
        assertEquals("请再次确认新密码", lastToast());
        type(mod, R.id.etNewPwd2, "fresh2");
        mod.findViewById(R.id.saveBtn).performClick();
        assertEquals("两次输入密码不一致", lastToast());
        settle();
        // None of these refusals reaches the store: the call log stays empty after settling.
        assertTrue(server.calls.isEmpty());

        type(mod, R.id.etNewPwd2, "fresh1");
        mod.findViewById(R.id.saveBtn).performClick();
        // A wrong old password is refused after the request; the screen stays open and the stored
        // password is unchanged.
        waitForToast("密码错误");
        assertFalse(mod.isFinishing());
        assertEquals("pw13700000001", me.get("password"));

        type(mod, R.id.etOldPwd, "pw13700000001");
        mod.findViewById(R.id.saveBtn).performClick();
        waitFor("changed", mod::isFinishing);
        assertEquals("修改成功", lastToast());
        // Clearing the id makes the following login a fresh one, which must use the new password
        // to succeed.
        AppConfig.userId = null;
        login("13700000001", "fresh1");
        assertEquals(me.get("id"), AppConfig.userId);
    }

    @Test
    public void addressesAreAddedViewedEditedDeletedAndPicked() {
        UserInfoAty info = userInfo();
        info.findViewById(R.id.addressManage).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        // The controller is kept so the list can later be paused and resumed to reload it.
        ActivityController<AddressManageAty> control = Robolectric.buildActivity(AddressManageAty.class, started).setup();
        AddressManageAty manage = control.get();
        ListView list = manage.findViewById(R.id.listView);

        manage.findViewById(R.id.okBtn).performClick();
        AddressDetailAty add = next(manage, AddressDetailAty.class);
        type(add, R.id.etName, "王五");
        type(add, R.id.etTel, "13700000009");
        type(add, R.id.etPostcode, "100000");
        type(add, R.id.etDetail, "长安街1号");
        // The list requests addresses from both onCreate and onResume. Waiting for both keeps them
        // from arriving after the call log is cleared.
        waitFor("the list's requests from onCreate and onResume",
                () -> Collections.frequency(server.calls, "getAddress") == 2);
        server.calls.clear();
        add.findViewById(R.id.modBtn).performClick();
        // A missing area is refused with a toast before any request is made.
        assertEquals("地区不能为空", lastToast());
        settle();
        assertTrue(server.calls.isEmpty());
        type(add, R.id.tvArea, "北京市东城区");
        add.findViewById(R.id.modBtn).performClick();
        waitFor("added", add::isFinishing);
        // The saved row is found by the member's id and is the live store row, so later edits show
        // up in it.
        Map<String, String> row = Store.find(server.addresses, "member_id", me.get("id"));
        assertEquals("北京市东城区", row.get("area"));
        assertEquals("100000", row.get("postcode"));

        // The list reloads in onResume, so a pause and resume fetches the new address.
        control.pause().resume();
        waitFor("listed", () -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        // The list shows area and detail joined with no separator.
        assertEquals("北京市东城区长安街1号", text(item, R.id.tvAddress));

        shadowOf(list).performItemClick(0);
        AddressDetailAty view = next(manage, AddressDetailAty.class);
        assertEquals("王五", text(view, R.id.etName));
        // The detail screen opens read-only; the first tap on this button switches it to editing
        // and changes its label.
        view.findViewById(R.id.modBtn).performClick();
        assertEquals("保存", text(view, R.id.modBtn));
        type(view, R.id.etDetail, "长安街2号");
        view.findViewById(R.id.modBtn).performClick();
        waitFor("saved", view::isFinishing);
        // Saving an edit updates the same row rather than adding a second one.
        assertEquals(1, server.addresses.size());
        assertEquals("长安街2号", row.get("detail"));

        // select mode, as a ticket opens it
        Intent pick = new Intent(manage, AddressManageAty.class).putExtra("ticketid", "7").putExtra("isSelect", "1");
        AddressManageAty select = Robolectric.buildActivity(AddressManageAty.class, pick).setup().get();
        ListView selectList = select.findViewById(R.id.listView);
        waitFor("listed", () -> selectList.getAdapter().getCount() == 1);
        shadowOf(selectList).performItemClick(0);
        assertTrue(select.isFinishing());
        // The result uses code 1001 and carries the address fields and the ticketid, as the friend
        // picker does.
        assertEquals(1001, shadowOf(select).getResultCode());
        assertEquals("长安街2号", shadowOf(select).getResultIntent().getStringExtra("detail"));
        assertEquals("7", shadowOf(select).getResultIntent().getStringExtra("ticketid"));

        shadowOf(list).performItemClick(0);
        AddressDetailAty gone = next(manage, AddressDetailAty.class);
        // Deleting finishes the detail screen and removes the row from the store.
        gone.findViewById(R.id.deleteAddress).performClick();
        waitFor("deleted", gone::isFinishing);
        assertTrue(server.addresses.isEmpty());
        // A second reload shows that the list is empty again.
        control.pause().resume();
        waitFor("emptied", () -> list.getAdapter().getCount() == 0);
    }
}
