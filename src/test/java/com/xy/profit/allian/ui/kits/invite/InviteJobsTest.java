/*
 * Robolectric tests of the invite screens against a fresh in-process store. Each test seeds
 * members and points through the store, logs in, and opens the invite tab, the income tile or the
 * friends grid. It then checks what the views show and what the store records. A helper waits
 * until the tab's info reply has been applied, so no figure is read before it arrives. The tests
 * cover the reward figures, copying the code, the friend strip, the big QR code, the ranking page,
 * building and using a share link, the friend picker's result, and the empty and failing cases.
 */
package com.xy.profit.allian.ui.kits.invite;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.lastToast;
import static com.xy.profit.allian.AppTestSupport.login;
import static com.xy.profit.allian.AppTestSupport.next;
import static com.xy.profit.allian.AppTestSupport.settle;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.MainActivity;
import com.xy.profit.allian.ui.kits.MidInviteAty;
import com.xy.profit.allian.ui.kits.friend.AllFriendAty;
import com.xy.profit.allian.ui.widget.BigQrcodeDialog;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.ShareRewardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    /**
     * A new store from freshServer is made before each test, so members and call records from
     * earlier tests do not leak in.
     */
    private Store server;
    /**
     * Set by memberWithTwoFriends; a test that registers its own member leaves this and friends
     * unset.
     */
    private String me;
    private String[] friends;

    @Before
    public void setUp() {
        server = freshServer();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is absent, which callers avoid by waiting first.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads a ranking row's people number as an int; a label that is not a number fails the test
     * with NumberFormatException.
     */
    private static int count(View row) {
        return Integer.parseInt(((TextView) row.findViewById(R.id.tvIncomeRankingPeopleNum)).getText().toString());
    }

    /** A member with two invited friends (one of whom invited another) and invitation rewards. */
    private void memberWithTwoFriends() {
        // The third argument is the inviter's id; "0" registers a member with no inviter, so this
        // member is the root of the tree.
        me = server.register("13700000001", "pw", "0").get("id");
        friends = new String[]{server.register("13700000002", "pw", me).get("id"),
                server.register("13700000003", "pw", me).get("id")};
        // This grandchild makes the second-level count 1, while only the two direct registrations
        // count at the first level, giving 2.
        server.register("13700000004", "pw", friends[0]);
        // Amounts are in store units: 1500 shows as 1.50 and 250 as 0.25, so the tab divides by
        // 1000. The total of 1750 shows as 1.7500, with four places.
        server.addPoints(me, 1500, "6", "用户" + friends[0], "invite_one");
        server.addPoints(me, 250, "6", "用户" + friends[0], "invite_two");
    }

    /** Logs in and opens the invite tab; waits for getInfo's figures. */
    private MainActivity inviteTab(String phone) {
        MainActivity main = login(phone, "pw");
        main.findViewById(R.id.rl_invite).performClick();
        // The null check covers polls made before the tab's views exist; the code matching the
        // logged-in id shows that getInfo's reply has been applied, so later figure reads do not
        // race it.
        waitFor("invite info", () -> main.findViewById(R.id.inviteCodeBtn2) != null
                && text(main, R.id.inviteCodeBtn2).equals(AppConfig.userId));
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR code's pixels, with the logo drawn over it
    public void inviteTabShowsFiguresCodeFriendsQrCodeAndRanking() throws Exception {
        memberWithTwoFriends();
        MainActivity main = inviteTab("13700000001");
        assertEquals("2", text(main, R.id.tvOneFriendCount));
        assertEquals("1", text(main, R.id.tvTwoFriendCount));
        assertEquals("1.50", text(main, R.id.tvOneReward));
        assertEquals("0.25", text(main, R.id.tvTwoReward));
        assertEquals("1.7500", text(main, R.id.tvAllInviteReward));

        // Tapping the code button puts the member's id on the clipboard and shows a toast.
        main.findViewById(R.id.inviteCodeBtn).performClick();
        assertEquals(me, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("邀请码已复制", lastToast());

        ViewGroup strip = (ViewGroup) main.findViewById(R.id.horizonlistview);
        // The strip fills from getFriends asynchronously, so its size is polled rather than read
        // at once; children appear in registration order.
        waitFor("friends strip", () -> strip.getChildCount() == 2);
        assertEquals("用户" + friends[0], ((TextView) strip.getChildAt(0).findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("用户" + friends[1], ((TextView) strip.getChildAt(1).findViewById(R.id.tvNickname)).getText().toString());
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvNoFriendsNotes).getVisibility());

        main.findViewById(R.id.ivCode).performClick();
        BigQrcodeDialog qr = (BigQrcodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_big_qrcode)).getDrawable()).getBitmap();
        // The dialog's bitmap is square and 60 pixels narrower than the design width; the same
        // size is used to read its pixels.
        int size = AppConfig.designWidth - 60;
        assertEquals(size, code.getWidth());
        int[] pixels = new int[size * size];
        code.getPixels(pixels, 0, size, 0, 0, size, size);
        // ZXing decodes the rendered pixels, which only works under native graphics; the logo
        // drawn over the code must not stop decoding.
        assertEquals("http://share.example/invite.html", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(size, size, pixels)))).getText());
        // Tapping the enlarged image itself closes the dialog.
        qr.findViewById(R.id.iv_big_qrcode).performClick();
        assertFalse(qr.isShowing());

        // the second page of the indicator: the ranking, medals for the first three
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        // The indicator's first child holds the tab views, and child 1 opens the ranking page.
        tabs.getChildAt(1).performClick();
        RecyclerView ranking = (RecyclerView) main.findViewById(R.id.rvRanking);
        // At least four rows are needed because ranks one to three get medals and the fourth shows
        // its number.
        waitFor("ranking rows", () -> ranking.getChildCount() >= 4);
        View first = ranking.getChildAt(0);
        assertEquals("95路", ((TextView) first.findViewById(R.id.tvIncomeRankingName)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tvPaiHangNub).getVisibility());
        ImageView medal = (ImageView) first.findViewById(R.id.ivIncomeRankingIcon);
        assertEquals(R.drawable.top01, shadowOf(medal.getDrawable()).getCreatedFromResId());
        // Rows are ordered by falling people count, so the first row holds more than the second.
        assertTrue(count(first) > count(ranking.getChildAt(1)));
        View fourth = ranking.getChildAt(3);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tvPaiHangNub)).getText().toString());
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.tvPaiHangNub).getVisibility());
        // From the fourth rank on, the number is shown and the medal hidden, the opposite of the
        // top three.
        assertEquals(View.GONE, fourth.findViewById(R.id.ivIncomeRankingIcon).getVisibility());
        assertTrue(server.calls.contains("getFriends"));
    }

    @Test
    public void shareLinkReachesAppConfigAndTheShareAddsPoints() {
        memberWithTwoFriends();
        MainActivity main = inviteTab("13700000001");
        TextView button = (TextView) main.findViewById(R.id.copyShareLinkBtn);
        assertEquals("生成分享链接", button.getText().toString());
        // The label changes as soon as the button is tapped, before the link request returns.
        button.performClick();
        assertEquals("正在生成邀请链接", button.getText().toString());
        // The landing URL is set only after the link reply, so the test waits on it rather than on
        // the label.
        waitFor("share link", () -> AppConfig.shareLandingUrl != null);
        // The link row for this member is found by its parent field; its url field is what the app
        // keeps as the share URL.
        Map<String, String> link = Store.find(server.links, "parent", me);
        assertEquals("http://share.example/invite.html?parent=" + me, AppConfig.shareLandingUrl);
        assertEquals(link.get("url"), AppConfig.shareUrl);
        assertEquals("点击分享", button.getText().toString());

        button.performClick();
        // Once a link exists, the same button opens a share panel instead of requesting a link
        // again.
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the channel counted as WX_FRIEND below; picking it credits 100 points of kind
        // share and records one share for that channel.
        shadowOf(panel).clickOnItem(0);
        waitForToast("加100金币!");
        assertEquals(100, server.pointsFor(me, "share"), 0);
        assertEquals(1, ShareRewardUtils.getShareCount(main, ShareRewardUtils.ShareChannel.WX_FRIEND));
        assertTrue(server.calls.contains("PointApiAddFenXiangJiFen"));
    }

    @Test
    public void incomeTileOpensMidInviteAtyWithTheSamePages() {
        memberWithTwoFriends();
        MainActivity main = login("13700000001", "pw");
        AdapterView<?> tiles = (AdapterView<?>) main.findViewById(R.id.scr);
        // The tile adapter loads asynchronously; more than one tile is needed because the test
        // taps position 1.
        waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 1);
        // performItemClick needs an item view, so the adapter builds one for position 1.
        tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
        MidInviteAty invite = next(main, MidInviteAty.class);
        assertEquals("邀请返利", text(invite, R.id.tvTitle));
        // MidInviteAty hosts the same invite pages as the tab, so the same getInfo wait applies
        // before any figure is read.
        waitFor("invite info", () -> invite.findViewById(R.id.inviteCodeBtn2) != null
                && text(invite, R.id.inviteCodeBtn2).equals(me));
        assertEquals("2", text(invite, R.id.tvOneFriendCount));
        assertNotNull(invite.findViewById(R.id.rvRanking));
    }

    @Test
    public void allFriendsGridAndPickModeReturnsTheFriend() {
        memberWithTwoFriends();
        MainActivity main = inviteTab("13700000001");
        // The more-friends link opens the full grid, which lists both direct friends but not the
        // second-level one.
        main.findViewById(R.id.tvMoreFriend).performClick();
        AllFriendAty all = next(main, AllFriendAty.class);
        AdapterView<?> grid = (AdapterView<?>) all.findViewById(R.id.GridView1);
        waitFor("grid", () -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("用户" + friends[1], ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
        grid.performItemClick(cell, 1, 1);
        // Without a ticketid extra, tapping a friend does not finish the screen.
        assertFalse(all.isFinishing());

        // A ticketid extra puts the grid in pick mode; the screen is built directly from that
        // intent.
        AllFriendAty pick = Robolectric.buildActivity(AllFriendAty.class,
                new Intent(main, AllFriendAty.class).putExtra("ticketid", "7")).setup().get();
        AdapterView<?> pickGrid = (AdapterView<?>) pick.findViewById(R.id.GridView1);
        waitFor("pick grid", () -> pickGrid.getAdapter().getCount() == 2);
        pickGrid.performItemClick(pickGrid.getAdapter().getView(1, null, pickGrid), 1, 1);
        assertTrue(pick.isFinishing());
        // In pick mode a tap finishes the screen with result code 1001. The result returns the
        // friend's id and name together with the ticketid passed in, here "7".
        assertEquals(1001, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(friends[1], result.getStringExtra("uid"));
        assertEquals("用户" + friends[1], result.getStringExtra("uname"));
        assertEquals("7", result.getStringExtra("ticketid"));
    }

    @Test
    public void noFriendsShowsTheNoteAndARefusedLinkCanBeTriedAgain() {
        String id = server.register("13700000009", "pw", "0").get("id");
        MainActivity main = inviteTab("13700000009");
        // With no friends the reply is empty, so the test waits for the call and then settles
        // before checking visibility.
        waitFor("getFriends", () -> server.calls.contains("getFriends"));
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoFriendsNotes).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.horizonlistview).getVisibility());

        // Removing the member's row makes the link request fail; the row object is kept so it can
        // be added back.
        Map<String, String> row = server.member(id);
        synchronized (server) {
            server.members.remove(row);
        }
        TextView button = (TextView) main.findViewById(R.id.copyShareLinkBtn);
        button.performClick();
        waitForToast("请求失败,请重新发起请求");
        // After the failure the label returns to its first text and no landing URL is set, so the
        // next tap starts a new request.
        assertEquals("生成分享链接", button.getText().toString());
        assertNull(AppConfig.shareLandingUrl);

        synchronized (server) {
            // Restoring the same row lets the retry succeed with the member's original id.
            server.members.add(row);
        }
        button.performClick();
        waitFor("share link", () -> AppConfig.shareLandingUrl != null);
        assertEquals("点击分享", button.getText().toString());
    }
}
