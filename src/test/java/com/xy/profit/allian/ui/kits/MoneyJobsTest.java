/*
 * Robolectric tests for the money screens: withdrawals, gift packs, the points history, orders and
 * gift tickets. Each test seeds the Store, logs in, and reaches a screen either through the More
 * tab (fromMore) or the wallet grid (wallet). It then compares space-joined TextView texts built
 * by line with what the Store recorded in orders, tickets and the ledger. Lists are XListViews
 * wrapped in a HeaderViewListAdapter, so row and count read the wrapped adapter. Ticket tests
 * clear the saved login before each login, so two members can log in in turn.
 */
package com.xy.profit.allian.ui.kits;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.lastToast;
import static com.xy.profit.allian.AppTestSupport.login;
import static com.xy.profit.allian.AppTestSupport.newMemberLogin;
import static com.xy.profit.allian.AppTestSupport.next;
import static com.xy.profit.allian.AppTestSupport.settle;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.ui.kits.deposit.DepositAlipayFragment;
import com.xy.profit.allian.ui.kits.deposit.DepositAty;
import com.xy.profit.allian.ui.kits.deposit.DepositUnionFragment;
import com.xy.profit.allian.ui.kits.friend.AllFriendAty;
import com.xy.profit.allian.ui.kits.more.AddressManageAty;
import com.xy.profit.allian.ui.kits.order.OrderDetailAty;
import com.xy.profit.allian.ui.kits.ticket.PocketBuyAty;
import com.xy.profit.allian.ui.kits.ticket.TicketDetailListAty;
import com.xy.profit.allian.ui.kits.ticket.TicketDetailRecoveryFragment;
import com.xy.profit.allian.ui.kits.ticket.TicketDetailSendFragment;
import com.xy.profit.allian.ui.kits.ticket.TicketDetailWaitingRecoveryFragment;
import com.xy.profit.allian.ui.kits.ticket.TicketListAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.TaskStateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Store;

/** Withdrawals, gift packs, the points history, orders and gift tickets. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    /**
     * The background colour the test expects on the selected withdrawal tier; the tiers'
     * ColorDrawable colours are compared against it.
     */
    private static final int PICKED = 0xFFFFF5F4;
    /**
     * Replaced before every test by setUp.
     */
    private Store server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    /**
     * Joins the texts with single spaces; for example, tvNowReward "300.00" and tvAll "1000" give
     * "300.00 1000".
     */
    private static String line(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(sb.length() > 0 ? " " : "").append(((TextView) root.findViewById(id)).getText());
        return sb.toString();
    }

    private static View root(Activity a) {
        // The decor view reaches fields anywhere in the window, including those inside fragments.
        return a.getWindow().getDecorView();
    }

    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    /** XListView's own adapter (without header and footer). */
    private static View row(ListView list, int position) {
        // Position counts data rows only; a null convertView makes the adapter build a fresh row.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    private static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static int color(View root, int id) {
        // Fails with a ClassCastException if the background is not a ColorDrawable.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    /** Waits until the tab of that fragment class shows the text at id, and returns its view. */
    private static View tab(FragmentActivity a, Class<? extends Fragment> type, int id, String shown) {
        // A one-element array lets the lambda store the view. The last matching fragment that has
        // a view wins, and polling goes on until its text matches.
        View[] view = new View[1];
        waitFor(type.getSimpleName(), () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) view[0] = f.getView();
            }
            return view[0] != null && line(view[0], id).equals(shown);
        });
        return view[0];
    }

    private static <T extends Activity> T fromMore(MainActivity main, int row, Class<T> expected) {
        main.findViewById(R.id.rl_more).performClick();
        // The row only exists once the More tab has built its view.
        waitFor("more tab", () -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return next(main, expected);
    }

    private static <T extends Activity> T wallet(MainActivity main, int position, Class<T> expected) {
        ((AdapterView<?>) main.findViewById(R.id.scr1)).performItemClick(null, position, position);
        return next(main, expected);
    }

    @Test
    public void withdrawChecksTheFormAndTheBalanceThenLowersItAndSelectsTheFirstTierAgain() throws InterruptedException {
        MainActivity main = newMemberLogin("13810000001", "0");
        // 300000 points show as "300.00", 1000 points per unit.
        server.addPoints(AppConfig.userId, 300000, "20", "分红", "test");
        DepositAty deposit = fromMore(main, R.id.about_deposit, DepositAty.class);
        View alipay = tab(deposit, DepositAlipayFragment.class, R.id.tvNowReward, "300.00");
        View card = tab(deposit, DepositUnionFragment.class, R.id.tvNowReward, "300.00");
        // The tier labels, then tvAll, which shows the selected amount, 50 at first.
        assertEquals("50 200 1000 50", line(card, R.id.tv50, R.id.tv200, R.id.tv1000, R.id.tvAll));

        // no account: a toast, nothing sent; above the balance: the server's msg, nothing changes
        type(alipay, R.id.etAccountName, "张三");
        // With only a name entered, the form stops at the missing account and sends nothing.
        alipay.findViewById(R.id.btnDuihuan).performClick();
        assertEquals("请输入支付宝账号", lastToast());
        settle();
        assertFalse(server.calls.contains("addApplycash"));
        alipay.findViewById(R.id.rl1000).performClick();
        type(alipay, R.id.etAccountNo, "pay@example.com");
        alipay.findViewById(R.id.btnDuihuan).performClick();
        // The 1000 tier exceeds the 300 balance: the server's message is shown, no order is made,
        // and the balance and selection stay.
        waitForToast("余额不足");
        assertTrue(server.orders.isEmpty());
        assertEquals(300000, server.points(AppConfig.userId, false, false), 0);
        assertEquals("300.00 1000", line(alipay, R.id.tvNowReward, R.id.tvAll));

        alipay.findViewById(R.id.rl200).performClick();
        assertEquals("200", line(alipay, R.id.tvAll));
        assertEquals(PICKED, color(alipay, R.id.rl200));
        alipay.findViewById(R.id.btnDuihuan).performClick();
        waitForToast("申请成功");
        // 300 − 200 leaves 100.00; after the reload the selection returns to the first tier, 50.
        waitFor("reload", () -> line(alipay, R.id.tvNowReward).equals("100.00"));
        assertEquals(PICKED, color(alipay, R.id.rl50));
        assertTrue(color(alipay, R.id.rl200) != PICKED);
        assertEquals("50", line(alipay, R.id.tvAll));
        assertEquals("33 支付宝 pay@example.com", server.orders.get(0).get("tid") + " " + server.orders.get(0).get("remark"));

        int[] ids = {R.id.etProvince, R.id.etCity, R.id.etCardNumber, R.id.etAccountName, R.id.etIdNumber, R.id.etBankname};
        String[] toasts = {"请选择省份", "请选择地市", "请输入银行卡号", "请输入用户名", "请输入身份证号码", "请输入开户行"};
        String[] values = {"广东", "深圳", "6222000011112222", "张三", "440300199001011234", "招商银行"};
        // Each click shows the toast for the first field still empty, then the test fills that
        // field, so the arrays follow the form's check order.
        for (int i = 0; i < ids.length; i++) {
            card.findViewById(R.id.btnDuihuan).performClick();
            assertEquals(toasts[i], lastToast());
            type(card, ids[i], values[i]);
        }
        card.findViewById(R.id.btnDuihuan).performClick();
        // The card withdrawal uses the default 50 tier: 100 becomes 50.00, and the 50 tier's
        // remaining count reads 99.
        waitFor("card reload", () -> line(card, R.id.tvNowReward, R.id.tv50count).equals("50.00 剩余99件"));
        assertEquals("32 广东深圳招商银行", server.orders.get(1).get("tid") + " " + server.orders.get(1).get("bank"));

        // an answer slower than the timeout: a failure shown, the withdrawal not sent again
        server.addPoints(AppConfig.userId, 50000, "20", "分红", "test");
        // Holding the Store's monitor for 7 seconds delays its answer past the app's timeout,
        // since the Store answers under this lock.
        synchronized (server) { // the stand-in answers under this lock
            card.findViewById(R.id.btnDuihuan).performClick();
            Thread.sleep(7000);
        }
        waitForToast("请求失败!");
        // Once the lock is released the late request still creates the third order; the settle and
        // recheck show that no retry adds a fourth.
        waitFor("the late withdrawal", () -> server.orders.size() == 3);
        settle();
        assertEquals(3, server.orders.size());
    }

    @Test
    public void giftPacksTwoARowLockedUntilAFirstDownloadThenBought() {
        MainActivity main = newMemberLogin("13810000003", "0");
        server.addPoints(AppConfig.userId, 20000, "20", "分红", "test");
        MidPocketAty pocket = wallet(main, 0, MidPocketAty.class);
        ListView list = pocket.findViewById(R.id.xListView);
        // Three rows of packs; row 1 holds two packs side by side.
        waitFor("packs", () -> count(list) == 3);
        View row = row(list, 1);
        assertEquals("提现1000元 新人礼包 ￥30 ￥1", line(row, R.id.tvName, R.id.tvName1, R.id.tvYuanjia1, R.id.tvYouhuijia1));
        row.findViewById(R.id.lin2).performClick();
        // Without a finished download task, the pack cannot be bought.
        assertEquals("暂无资格,请完成一个下载任务", lastToast());

        // a recycled row shows the last pack alone
        View last = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(2, row, list);
        assertEquals("超值礼包 ￥100", line(last, R.id.tvName, R.id.tvYuanjia));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.lin2).getVisibility());

        // Marks a first download as done, which unlocks buying.
        TaskStateStore.saveFirstDownloadStatus(pocket, 1); // as a finished download task does
        last.findViewById(R.id.lin1).performClick();
        PocketBuyAty buy = next(pocket, PocketBuyAty.class);
        assertEquals("36 100 10", buy.getIntent().getStringExtra("_pid") + " " + buy.getIntent().getStringExtra("_unitPrice")
                + " " + buy.getIntent().getStringExtra("_payPrice"));
        // 20000 points show as a balance of 20.00.
        redeem(buy, "20.00");
        assertEquals(5, Store.all(server.tickets, "member_id", AppConfig.userId).size());
    }

    /** Once PocketBuyAty shows the balance, redeems its pack with an Alipay account. */
    private static void redeem(PocketBuyAty buy, String balance) {
        // The balance text marks the screen as loaded before the form is filled.
        waitFor("balance", () -> line(root(buy), R.id.tvAllReward).equals(balance));
        type(root(buy), R.id.etAccountNo, "pay@example.com");
        type(root(buy), R.id.etAccountName, "张三");
        buy.findViewById(R.id.okBtn).performClick();
        waitFor("bought", buy::isFinishing);
        assertEquals("申请成功", lastToast());
    }

    @Test
    public void pointsHistoryPagesOnAndStillLoadsAfterLowMemory() {
        MainActivity main = newMemberLogin("13810000004", "0");
        // Forty ad rewards, then an invite reward and a withdrawal of −50000, for 42 rows in all.
        for (int i = 0; i < 40; i++) server.addPoints(AppConfig.userId, 50, "1", "品牌广告", "readad");
        server.addPoints(AppConfig.userId, 1500, "6", "用户9", "invite_one");
        server.addPoints(AppConfig.userId, -50000, "7", "50", "cash");
        MidAccountListAty history = wallet(main, 1, MidAccountListAty.class);
        ListView list = history.findViewById(R.id.xListView);
        // The first page holds 40 rows; row 0 is the withdrawal added last and row 1 the invite
        // reward.
        waitFor("first page", () -> count(list) == 40);
        assertEquals("提现【50】元  支出 -50000", line(row(list, 0), R.id.tvName, R.id.tvStatus, R.id.tvPoint));
        assertEquals("恭喜您!获得好友【用户9】 做任务系统返利", line(row(list, 1), R.id.tvName));
        View more = history.findViewById(R.id.xlistview_footer_hint_textview);
        // Clicking the footer loads the next page; with no more rows left, the footer hint is
        // hidden.
        more.performClick();
        waitFor("second page", () -> count(list) == 42);
        assertEquals("恭喜您!获得锁屏【品牌广告】 收益", line(row(list, 41), R.id.tvName));
        assertEquals(View.GONE, more.getVisibility());

        ((App) history.getApplication()).onLowMemory();
        ListView again = wallet(main, 1, MidAccountListAty.class).findViewById(R.id.xListView);
        waitFor("after low memory", () -> count(again) == 40);
    }

    @Test
    public void ordersPageOnAndOpenTheirDetail() {
        MainActivity main = newMemberLogin("13820000001", "0");
        for (int i = 1; i <= 11; i++) {
            // Eleven orders of type 1 plus one gift-pack order of type 0 make 12, one more than a
            // 10-row page.
            Store.add(server.orders, "member_id", AppConfig.userId, "type", "1", "add_time", Store.now(), "status", "3");
        }
        Store.add(server.orders, "member_id", AppConfig.userId, "type", "0", "ticket_count", "3", "order_code", "DD12",
                "pay_price", "1", "unit_price", "30", "add_time", Store.now(), "status", "1",
                "name", "张三", "tel", "13900000000", "area", "广东深圳", "detail", "科技园1号");
        MidOrderAty orders = fromMore(main, R.id.about_order, MidOrderAty.class);
        ListView list = orders.findViewById(R.id.xListView);
        // The gift-pack order, added last, is row 0 of the first page.
        waitFor("first page", () -> count(list) == 10);
        assertEquals("我的礼包 商品已发货 x 3 ￥ 30 ￥ 1",
                line(row(list, 0), R.id.tvType, R.id.tvStatus, R.id.tvCount, R.id.tvUnitPrice, R.id.tvPayPrice));
        View more = orders.findViewById(R.id.xlistview_footer_hint_textview);
        more.performClick();
        waitFor("second page", () -> count(list) == 12);
        assertEquals(View.GONE, more.getVisibility());

        // The ListView position counts the header row, so position 1 opens data row 0, the DD12
        // order.
        list.performItemClick(null, 1, 0);
        View detail = root(next(orders, OrderDetailAty.class));
        waitFor("detail", () -> line(detail, R.id.tvOrderCode).equals("DD12"));
        assertEquals("商品已发货 ￥ 30 x 3 ￥ 1 张三    13900000000 广东深圳      科技园1号", line(detail, R.id.tvStatus,
                R.id.tvUnitPrice, R.id.tvCount, R.id.tvAllPrice, R.id.tvNameAndPhone, R.id.tvArea, R.id.tvDetail));
    }

    private String ticket(String holder, String from, String status, String childPay) {
        // Adds a ticket held by holder and sent by from, with the given status and ischildpay, and
        // returns its id.
        return Store.add(server.tickets, "member_id", holder, "status", status, "ticket_name", "超市10元代金券",
                "ticket_unit_price", "10", "ticket_expiry_date", "12", "ticket_end_time", "1900000000",
                "from_member_id", from, "to_member_id", holder, "ischildpay", childPay).get("id");
    }

    private TicketListAty ticketsOf(String phone, String password, String ticketStatus, int count) {
        // Cleared, so the wait below sees the status loaded by this login and not the previous
        // member's.
        AppConfig.ticketStatus = null;
        // logged out, as UserInfoAty does: no saved login to start by itself
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginAty.TAG, Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity main = login(phone, password);
        waitFor("ticket status", () -> ticketStatus.equals(AppConfig.ticketStatus));
        TicketListAty tickets = fromMore(main, R.id.about_ticket, TicketListAty.class);
        // The list is ready once its count text reads "剩余<count>张".
        waitFor("tickets", () -> line(root(tickets), R.id.tvCount).equals("剩余" + count + "张"));
        return tickets;
    }

    /** Taps the first ticket's button, lets the screen it opens pick its first item and hands that back. */
    private static void pick(TicketListAty tickets, int button, Class<? extends Activity> picker, int listId) {
        // Uses row 0; in the send test that is the first ticket added.
        row(tickets.findViewById(R.id.xListView), 0).findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(tickets).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(picker, asked.intent).setup().get();
        AdapterView<?> choices = screen.findViewById(listId);
        waitFor("choices", () -> choices.getAdapter().getCount() > 0);
        choices.performItemClick(null, 0, 0);
        // Forwards the picker's result code and intent as the list's activity result.
        shadowOf(tickets).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static View popup(int id) {
        // The latest popup window, the menu that moreBtn opens.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void ticketSentToAFriendLeavesTheListAndReachesTheFriend() {
        Map<String, String> a = server.register("13820000002", "pwA", "0");
        String b = server.register("13820000003", "pwB", a.get("id")).get("id");
        // A ticket_status of "1" lets this member send and use tickets; the friend registered with
        // "0" gets the open-pack prompt instead.
        a.put("ticket_status", "1");
        String sent = ticket(a.get("id"), "1", "0", "0");
        ticket(a.get("id"), "1", "0", "0");
        TicketListAty mine = ticketsOf("13820000002", "pwA", "1", 2);
        assertEquals("超市10元代金券 ￥  10 有效期1年",
                line(row(mine.findViewById(R.id.xListView), 0), R.id.tvTicketName, R.id.ivTicketPrice, R.id.tvExpiryDate));
        pick(mine, R.id.tvSendBtn, AllFriendAty.class, R.id.GridView1);
        waitForToast("发送成功");
        waitFor("one left", () -> line(root(mine), R.id.tvCount).equals("剩余1张"));
        // The sent ticket now belongs to the friend.
        assertEquals(b, Store.find(server.tickets, "id", sent).get("member_id"));

        // the friend holds it, from a; without the gift pack, sending it on asks to open the pack
        TicketListAty hers = ticketsOf("13820000003", "pwB", "0", 1);
        View row = row(hers.findViewById(R.id.xListView), 0);
        // The friend's row names the sender.
        assertEquals(a.get("nickname"), line(row, R.id.tvUserName));
        row.findViewById(R.id.tvSendBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("申请开通", line(dialog.getWindow().getDecorView(), R.id.btn_message_positive));
        dialog.findViewById(R.id.btn_message_positive).performClick();
        next(hers, MidPocketAty.class);

        hers.findViewById(R.id.moreBtn).performClick();
        popup(R.id.tvDetail).performClick();
        Dialog notOpened = ShadowDialog.getLatestDialog();
        assertEquals("我知道了", line(notOpened.getWindow().getDecorView(), R.id.btn_message_positive));
        notOpened.findViewById(R.id.btn_message_positive).performClick();
        // With status "0", the details menu entry shows only a notice and does not open the detail
        // list.
        assertFalse(String.valueOf(shadowOf(hers).peekNextStartedActivity()).contains("TicketDetailListAty"));
    }

    @Test
    public void ticketUsedWithAnAddressBecomesAnOrderAndTheMenuOpensDetailsAndBuy() {
        Map<String, String> a = server.register("13820000004", "pwC", "0");
        String b = server.register("13820000005", "pwD", a.get("id")).get("id");
        a.put("ticket_status", "1");
        String used = ticket(a.get("id"), "1", "0", "0");
        // Eleven tickets sent to b and waiting, plus one b used, so 12 sent in all.
        for (int i = 0; i < 11; i++) ticket(b, a.get("id"), "0", "0"); // sent, waiting
        ticket(b, a.get("id"), "1", "1"); // sent and used by b: recovered
        // The selected address is the first list item that pick chooses.
        Store.add(server.addresses, "member_id", a.get("id"), "name", "张三", "tel", "13900000000", "postcode", "518000",
                "area", "广东深圳", "detail", "科技园1号", "is_select", "1");
        TicketListAty mine = ticketsOf("13820000004", "pwC", "1", 1);
        pick(mine, R.id.tvUseBtn, AddressManageAty.class, R.id.listView);
        waitForToast("下单成功");
        waitFor("none left", () -> line(root(mine), R.id.tvCount).equals("剩余0张"));
        // The order made from the ticket carries the address detail.
        assertEquals("科技园1号", Store.find(server.orders, "ticket_id", used).get("detail"));

        mine.findViewById(R.id.moreBtn).performClick();
        popup(R.id.tvDetail).performClick();
        TicketDetailListAty details = next(mine, TicketDetailListAty.class);
        ((ViewGroup) ((ViewGroup) details.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(2).performClick();
        // The three detail tabs count all sent tickets, the used one, and the eleven still
        // waiting.
        tab(details, TicketDetailSendFragment.class, R.id.tvCount, "剩余12张");
        tab(details, TicketDetailRecoveryFragment.class, R.id.tvCount, "剩余1张");
        tab(details, TicketDetailWaitingRecoveryFragment.class, R.id.tvCount, "剩余11张");

        // buying starts at the pack list, which hands the picked pack on
        server.addPoints(a.get("id"), 5000, "20", "分红", "test");
        popup(R.id.tvBuy).performClick();
        MidPocketAty pocket = next(mine, MidPocketAty.class);
        ListView list = pocket.findViewById(R.id.xListView);
        waitFor("packs", () -> count(list) == 3);
        TaskStateStore.saveFirstDownloadStatus(pocket, 1);
        // With buying unlocked, the second slot of row 1 opens PocketBuyAty with pack 35.
        row(list, 1).findViewById(R.id.lin2).performClick();
        PocketBuyAty buy = next(pocket, PocketBuyAty.class);
        assertEquals("35", buy.getIntent().getStringExtra("_pid"));
        // 5000 points show as 5.00.
        redeem(buy, "5.00");
        assertEquals(4, Store.all(server.tickets, "member_id", a.get("id")).size());
    }
}
