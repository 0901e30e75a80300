/*
 * Robolectric tests that register members in a fresh in-process Store, log them in, and drive
 * MainActivity's tabs, the income tab, the new-user task screen and the daily share task by
 * clicking views and waiting for replies. Helpers such as member, makeShareLink, comeBack and
 * doDailyTask chain UI steps. Tests then check what the Store recorded: its calls, ledger, follows
 * and uploads. Anything that shares must run after makeShareLink, which waits until
 * AppConfig.shareUrl is set. Activities started for a result are built by hand from the recorded
 * intent, and their result is passed back with receiveResult, because Robolectric only records
 * started activities and does not launch them.
 */
package com.xy.profit.allian.ui.kits;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.login;
import static com.xy.profit.allian.AppTestSupport.next;
import static com.xy.profit.allian.AppTestSupport.settle;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.follow.UploadImageAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.TaskStateStore;
import com.xy.profit.allian.utils.downloadapk.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import server.Store;

/** The main tabs, the income tab, the new-user tasks and the daily share task. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    /**
     * Replaced before every test; tests seed it by writing to its maps and lists directly, and
     * read back what the app sent.
     */
    private Store server;

    @Before
    public void setUp() {
        // A new Store per test keeps registrations, ledger rows and call counts from leaking
        // between tests.
        server = freshServer();
        server.version.put("versionnum", "40001"); // the app's own version: no update dialog unless a test wants one
    }

    /**
     * Registers the phone with password "pw" under the given parent id and logs in; later steps
     * read AppConfig.userId as this member's id.
     */
    private MainActivity member(String phone, String parent) {
        server.register(phone, "pw", parent);
        return login(phone, "pw");
    }

    /**
     * Reads the view's current text; fails with a ClassCastException if the id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Acts on the most recently created dialog, so it must follow the step that opened the wanted
     * dialog.
     */
    private static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The floating gift, the last view in the content frame. */
    private static void tapGift(Activity main) {
        // Relies on the gift being the last child of the content frame; a view appended later
        // would receive the tap instead.
        ViewGroup content = main.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
    }

    /** The user leaves the screen (to share, say) and comes back. */
    private static void comeBack(Activity a) {
        // Pausing and then resuming runs the activity's onResume work, such as refetching info or
        // counting a finished share; settle then lets the replies land.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnResume(a);
        settle();
    }

    /** Picks a platform in the share panel: 0 WeChat friends, 1 WeChat moments. */
    private static void share(int platform) {
        // Clicks the list item at that index in the latest AlertDialog, the share panel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform);
    }

    /** The invite tab makes the share link (AppConfig.shareUrl). */
    private static void makeShareLink(MainActivity main) {
        tap(main, R.id.rl_invite);
        // The invite code showing AppConfig.userId means the invite info has loaded, which the
        // copy button needs before it can build the link.
        waitFor("invite info", () -> main.findViewById(R.id.inviteCodeBtn2) != null
                && text(main, R.id.inviteCodeBtn2).equals(AppConfig.userId));
        tap(main, R.id.copyShareLinkBtn);
        waitFor("share link", () -> AppConfig.shareUrl != null);
        // Returns to the income tab so callers continue from it.
        tap(main, R.id.rl_profit);
        settle();
    }

    private int calls(String action) {
        // Counts how often the app sent that action; for example, two claims of the same reward
        // would give 2.
        return Collections.frequency(server.calls, action);
    }

    /** Claims, shares, and uploads a screenshot of the daily task. */
    private void doDailyTask(MidDailyShareAty daily) throws Exception {
        // Baseline, so the end can check that exactly one upload was added.
        int uploads = server.uploads.size();
        // The price text "￥ 0.5" marks the task detail as loaded.
        waitFor("daily detail", () -> text(daily, R.id.tvPrice).equals("￥ 0.5"));
        assertTrue(shown(daily, R.id.rs1));
        // rs1 claims the task, which reveals rs2; rs2 opens the share panel, and item 1 shares to
        // moments.
        tap(daily, R.id.rs1);
        assertTrue(shown(daily, R.id.rs2));
        tap(daily, R.id.rs2);
        share(1);
        assertEquals("等待上传图片", text(daily, R.id.tv_rs3));

        tap(daily, R.id.uploadimgBtn);
        // The upload screen is started for a result, so it is built from the recorded intent.
        Intent toUpload = shadowOf(daily).getNextStartedActivityForResult().intent;
        UploadImageAty upload = Robolectric.buildActivity(UploadImageAty.class, toUpload).setup().get();
        tap(upload, R.id.ivImage1);
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        // A 40×60 PNG is registered as the stream behind the content URI, so the picked image
        // resolves to real image bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        Uri shot = Uri.parse("content://media/external/images/media/7");
        shadowOf(upload.getContentResolver()).registerInputStream(shot, new ByteArrayInputStream(png.toByteArray()));
        // Hands the URI back as if the gallery returned it.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shot));
        tap(upload, R.id.btnUpload);
        waitFor("uploaded", upload::isFinishing);
        // The daily screen only moves to review once it gets the upload screen's result code and
        // intent.
        shadowOf(daily).receiveResult(toUpload, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertTrue(shown(daily, R.id.rs3));
        assertEquals("等待审核", text(daily, R.id.tv_rs3));
        // The newest follow log must read "<userId>/1/1": this member, ad 1, status 1.
        Map<String, String> log = server.follows.get(server.follows.size() - 1);
        assertEquals(AppConfig.userId + "/1/1", log.get("member_id") + "/" + log.get("appad_id") + "/" + log.get("status"));
        assertEquals(uploads + 1, server.uploads.size());
    }

    private static MidDailyShareAty reopenDaily() {
        // Built without an intent, as a fresh visit to the daily task.
        MidDailyShareAty daily = Robolectric.buildActivity(MidDailyShareAty.class).setup().get();
        waitFor("daily detail", () -> text(daily, R.id.tvPrice).equals("￥ 0.5"));
        return daily;
    }

    @Test
    public void mainTabsGiftAndExit() {
        MainActivity main = member("13800000010", "0");
        int press = main.getResources().getColor(R.color.bottomtab_press);
        // Index t of tabs matches row t of ids: row layout, icon, label, and the icon resource of
        // the selected state.
        Class<?>[] tabs = {InviteFragment.class, MoreFragment.class, ProfitFragment.class};
        int[][] ids = {{R.id.rl_invite, R.id.iv_invite, R.id.tv_invite, R.drawable.ic_tab_invite},
                {R.id.rl_more, R.id.iv_more, R.id.tv_more, R.drawable.ic_tab_more},
                {R.id.rl_profit, R.id.iv_profit, R.id.tv_profit, R.drawable.ic_tab_shouru}};
        // After tapping tab t, only tab t's fragment is visible, and only its label has the
        // pressed colour and its icon the selected resource.
        for (int t = 0; t < 3; t++) {
            tap(main, ids[t][0]);
            settle();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Class<?> tab : tabs) if (tab.isInstance(f)) assertEquals(tab == tabs[t], !f.isHidden());
            }
            for (int o = 0; o < 3; o++) {
                assertEquals(o == t, ((TextView) main.findViewById(ids[o][2])).getCurrentTextColor() == press);
                ImageView icon = main.findViewById(ids[o][1]);
                assertEquals(o == t, shadowOf(icon.getDrawable()).getCreatedFromResId() == ids[o][3]);
            }
        }

        tapGift(main);
        // The new-user gift dialog offers 3.7; its positive button opens the task screen.
        assertEquals("3.7", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_receive_money)).getText().toString());
        tapInDialog(R.id.btn_receive_positive);
        MidNewUserAty newUser = next(main, MidNewUserAty.class);

        // Back opens an exit dialog instead of finishing; the negative button only dismisses it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapInDialog(R.id.btn_exit_negative);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tapInDialog(R.id.btn_exit_positive);
        assertTrue(main.isFinishing());
        // Confirming the exit finishes the task screen opened from main as well.
        assertTrue(newUser.isFinishing());
    }

    @Test
    public void recreatedMainScreenShowsOneTabAndARecreatedIncomeViewThreeWalletTiles() {
        member("13800000015", "0");
        // recreate() destroys and rebuilds the activity as on a configuration change.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        settle();
        FragmentManager fm = rotated.get().getSupportFragmentManager();
        Fragment shown = null;
        // A second ProfitFragment after recreation would trip the assertNull.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ProfitFragment) {
                assertNull("one income tab", shown);
                shown = f;
            }
        }
        // Detaching and attaching rebuilds the fragment's view; the wallet grid must come back
        // with its three tiles.
        fm.beginTransaction().detach(shown).commitNow();
        fm.beginTransaction().attach(shown).commitNow();
        assertEquals(3, ((GridView) rotated.get().findViewById(R.id.scr1)).getAdapter().getCount());
    }

    @Test
    public void incomeTabShowsBalanceSharesRedPacketOpensTilesAndUpdates() {
        // A server version above the app's makes the version dialog appear.
        server.version.put("versionnum", "40100");
        String id = server.register("13800000020", "pw", "0").get("id");
        server.addPoints(id, 1500, "20", "奖励", "seed");
        MainActivity main = login("13800000020", "pw");
        // 1500 points show as 1.5000, so 1000 points make one unit.
        waitFor("getInfo", () -> text(main, R.id.tv_total_money).equals("累计返利  1.5000"));
        assertEquals("今日返利  1.5000", text(main, R.id.tv_today_money));
        // The balance label is checked only after the main looper has advanced one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("≈1.50", text(main, R.id.my_bal_money));

        // a newer version: the dialog's update downloads it through DownloadService
        String tag = "VersionCheckDialogFragment";
        waitFor("version dialog", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        settle();
        Dialog version = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        assertEquals("发现新版本 4.1.0", ((TextView) version.findViewById(R.id.tv_version_title)).getText().toString());
        version.findViewById(R.id.btn_version_update).performClick();
        Intent download;
        // Skips other started services until the DownloadService intent; this fails with a
        // NullPointerException if none was started.
        do {
            download = shadowOf(main.getApplication()).getNextStartedService();
        } while (!download.getComponent().getClassName().equals(DownloadService.class.getName()));
        // Running onStartCommand is what queues the request with DownloadManager.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
        DownloadManager dm = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://api.example/fishlock/download/app-4.1.0.apk",
                shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // all_reward grows by 0.5: the red packet, shared, adds 100 points
        makeShareLink(main);
        // 500 more points raise all_reward by 0.5, above the 0.4 threshold, so resuming shows the
        // red packet.
        server.addPoints(id, 500, "20", "奖励", "seed");
        comeBack(main);
        waitFor("red packet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_receive_money) != null);
        assertEquals("100", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_receive_money)).getText().toString());
        tapInDialog(R.id.btn_receive_positive);
        share(1);
        // Waits for the ledger row the shared red packet adds.
        waitFor("points", () -> Store.find(server.ledger, "reason", "extenal awards") != null);
        assertEquals("100", Store.find(server.ledger, "reason", "extenal awards").get("points"));

        GridView tiles = main.findViewById(R.id.scr);
        assertEquals(8, tiles.getAdapter().getCount());
        assertEquals("每日签到", ((TextView) tiles.getAdapter().getView(7, null, tiles).findViewById(R.id.tvGridName)).getText().toString());
        Class<?>[] screens = {MidNewUserAty.class, MidInviteAty.class, MidFollowAty.class, MidProfitCenterAty.class,
                MidNewspaperViewerAty.class, MidDailyShareAty.class, MidFollowAty.class, WebLoaderAty.class,
                MidPocketAty.class, MidAccountListAty.class, MidMessageAty.class}; // then the wallet tiles
        // Indexes below 8 click the task grid; from 8 on, i % 8 clicks the wallet grid, so for
        // example i = 9 opens position 1, MidAccountListAty. Positions 2 and 6 both open
        // MidFollowAty.
        for (int i = 0; i < screens.length; i++) {
            ((GridView) main.findViewById(i < 8 ? R.id.scr : R.id.scr1)).performItemClick(null, i % 8, 0);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (i == 7) assertEquals("http://api.example/fishlock/static/sign.html", opened.getStringExtra("_url"));
        }
    }

    @Test
    public void redPacketOnlyWhenAllRewardGrewByMoreThanFourTenthsAndNoDialogWhenCurrent() {
        // Starts at zero points, so the first stored all_reward is 0.
        String id = server.register("13800000030", "pw", "0").get("id");
        MainActivity main = login("13800000030", "pw");
        waitFor("getInfo", () -> text(main, R.id.tv_total_money).equals("累计返利  0.0000"));
        // Growth is measured from the last stored value: each 300 step adds 0.3, which is under
        // 0.4, so no dialog appears even though 0.6 has built up in total; the 500 step does show
        // one.
        for (int grown : new int[] {300, 300, 500}) { // since the last stored value: 0.3, 0.3, then 0.5
            server.addPoints(id, grown, "20", "奖励", "seed");
            comeBack(main);
            String total = "累计返利  " + Store.yuan(server.points(id, true, false));
            waitFor(total, () -> text(main, R.id.tv_total_money).startsWith(total));
            settle();
            Dialog latest = ShadowDialog.getLatestDialog();
            assertEquals("grown " + grown, grown > 400, latest != null && latest.isShowing());
        }
        // the app is up to date: CheckVersion was asked and no dialog came
        assertEquals(1, calls("CheckVersion"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("VersionCheckDialogFragment"));
    }

    @Test
    public void newUserTasksAreClaimedThenTheGiftOpensTheApprenticePage() throws Exception {
        MainActivity main = member("13800000040", "0");
        String me = AppConfig.userId;
        // The child's parent is this member, which makes the has-child row claimable.
        String child = server.register("13800000041", "pw", me).get("id");
        // One passed game follow for each of the two makes both the play-game and child-task rows
        // claimable.
        for (String who : new String[] {me, child}) { // each passed a game task
            Store.add(server.follows, "member_id", who, "appad_id", "2", "status", "2", "image1", "", "image2", "");
        }
        makeShareLink(main);
        tapGift(main);
        tapInDialog(R.id.btn_receive_positive);
        MidNewUserAty tasks = next(main, MidNewUserAty.class);
        waitFor("counts", () -> text(tasks, R.id.tv_getrewards_haschild).equals("去领取")
                && text(tasks, R.id.tv_getrewards_playgame).equals("去领取")
                && text(tasks, R.id.tv_getrewards_childtask).equals("去领取"));

        // share rows: shared and counted by ShareRewardUtils, claimable when the user is back
        int[] shareRows = {R.id.tv_getrewards_sharewx, R.id.tv_getrewards_sharecircle};
        // Item i of the share panel matches row i: 0 friends, 1 moments. Each share adds 100
        // points at once, and the row turns claimable only after coming back.
        for (int i = 0; i < 2; i++) {
            assertEquals("去分享", text(tasks, shareRows[i]));
            tap(tasks, shareRows[i]);
            share(i);
            waitForToast("加100金币!");
            comeBack(tasks);
            assertEquals("去领取", text(tasks, shareRows[i]));
        }
        assertEquals(2, Store.all(server.ledger, "reason", "share").size());

        // the daily row opens the daily task; once done, the row is rewarded for today
        tap(tasks, R.id.tv_getrewards_dailytask);
        // The daily row starts MidDailyShareAty; the test builds it from that intent.
        doDailyTask(Robolectric.buildActivity(MidDailyShareAty.class, shadowOf(tasks).getNextStartedActivity()).setup().get());
        comeBack(tasks);
        assertEquals("已领取", text(tasks, R.id.tv_getrewards_dailytask));

        int[] rows = {R.id.tv_getrewards_sharewx, R.id.tv_getrewards_sharecircle, R.id.tv_getrewards_haschild,
                R.id.tv_getrewards_playgame, R.id.tv_getrewards_childtask};
        // The newbie flag stays 0 until all five rows are claimed.
        for (int row : rows) {
            assertEquals(0, TaskStateStore.getNewbieTaskRewardsFlag(tasks));
            // Two taps before the reply must still send only one claim, so the total below is
            // five.
            for (int twice = 0; twice < 2; twice++) { // tapped again before the reply
                tap(tasks, row);
                tapInDialog(R.id.btn_receive_positive);
            }
            waitFor("claimed", () -> text(tasks, row).equals("已领取"));
            assertFalse(tasks.findViewById(row).isEnabled());
        }
        // One claim request per row, despite the double taps.
        assertEquals(5, calls("PointAddPointsCommon"));
        assertEquals("500", Store.find(server.ledger, "reason", "新手任务之第一次分享微信好友奖励：0.5元").get("points"));
        assertEquals(1, TaskStateStore.getNewbieTaskRewardsFlag(tasks));

        // MainActivity's gift now opens the apprentice page, whose button opens MidInviteAty
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapGift(again);
        WebDataLoaderAty page = next(again, WebDataLoaderAty.class);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("file:///android_asset/www/apprentice.html", shadowOf(web).getLastLoadedUrl());
        String html = new String(page.getAssets().open("www/apprentice.html").readAllBytes(), "UTF-8");
        assertTrue(html.contains("window.android.goNextPage()"));
        ((WebDataLoaderAty) shadowOf(web).getJavascriptInterface("android")).goNextPage();
        next(page, MidInviteAty.class);
    }

    @Test
    public void refusedClaimLeavesTheRowClaimable() {
        MainActivity main = member("13800000050", "0");
        server.register("13800000051", "pw", AppConfig.userId);
        tapGift(main);
        tapInDialog(R.id.btn_receive_positive);
        MidNewUserAty tasks = next(main, MidNewUserAty.class);
        waitFor("friend", () -> text(tasks, R.id.tv_getrewards_haschild).equals("去领取"));
        settle();
        // With the member gone from the Store, the claim request is refused.
        server.members.remove(server.member(AppConfig.userId)); // the server no longer knows the member
        tap(tasks, R.id.tv_getrewards_haschild);
        tapInDialog(R.id.btn_receive_positive);
        // The request was sent once, yet the row keeps its claim text, stays enabled, and no
        // points are booked.
        waitFor("refused", () -> calls("PointAddPointsCommon") == 1);
        settle();
        assertEquals("去领取", text(tasks, R.id.tv_getrewards_haschild));
        assertTrue(tasks.findViewById(R.id.tv_getrewards_haschild).isEnabled());
        assertTrue(server.ledger.isEmpty());
    }

    @Test
    public void dailyShareTaskGoesToReviewAfterTheScreenshot() throws Exception {
        MainActivity main = member("13800000060", "0");
        GridView tiles = main.findViewById(R.id.scr);
        // Waits for the eight task tiles; position 5 opens the daily share task.
        waitFor("tiles", () -> tiles.getAdapter().getCount() == 8);
        tiles.performItemClick(null, 5, 5);
        doDailyTask(next(main, MidDailyShareAty.class));

        // reopened, the page shows today's log as the server keeps it: under review, then done
        assertEquals("等待审核", text(reopenDaily(), R.id.tv_rs3));
        Map<String, String> log = server.follows.get(server.follows.size() - 1);
        // Approving the log on the Store side makes a reopened page show the done step rs5 instead
        // of rs3.
        server.review(log.get("id"), true);
        MidDailyShareAty done = reopenDaily();
        assertTrue(shown(done, R.id.rs5));
        assertFalse(shown(done, R.id.rs3));

        // the next day the task starts again at claiming, and a new upload is accepted
        log.put("add_time", String.valueOf(Long.parseLong(log.get("add_time")) - 86400));
        doDailyTask(reopenDaily());
        assertEquals(2, server.follows.size());
    }
}
