/*
 * Drives the app's content screens through Robolectric against StubServer: messages, the news
 * feed, the rebate centre, the coupon shop, the store form and the two web-page screens. Each test
 * starts from a freshly seeded server and a newly registered member logged in to MainActivity. It
 * reaches its screen by tapping as a member would and waits for Volley answers with waitFor. The
 * checks read rows built straight from the list adapters, and they cover both what a screen shows
 * and which calls the server recorded in server.calls.
 */
package com.xy.profit.allian.ui.kits;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.lastToast;
import static com.xy.profit.allian.AppTestSupport.newMemberLogin;
import static com.xy.profit.allian.AppTestSupport.next;
import static com.xy.profit.allian.AppTestSupport.settle;
import static com.xy.profit.allian.AppTestSupport.type;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.follow.FollowDetailAty;
import com.xy.profit.allian.ui.kits.shop.StoreCreateAty;
import com.xy.profit.allian.ui.webkit.JsImageListener;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Store;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Seeded state from freshServer. Tests edit its lists before opening a screen so that the next
     * request sees the change.
     */
    private Store server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = freshServer();
        // After login AppConfig.userId holds the new member's id, which the tests use to find that
        // member's server records.
        main = newMemberLogin("13900000901", "0");
    }

    /** Taps a row of an AdapterView (lists count their header and footer) once it holds at least min rows. */
    private static void tap(Activity activity, int id, int min, int position) {
        AdapterView<?> view = activity.findViewById(id);
        // The adapter is filled from an asynchronous answer, so a tap made before min rows exist
        // would hit a missing position.
        waitFor("rows", () -> view.getAdapter() != null && view.getAdapter().getCount() >= min);
        // No row view is passed and the id is 0, so only the position reaches the item listener.
        view.performItemClick(null, position, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View rowOf(ListView list, int position) {
        // Builds a new row view without recycling, so it shows the adapter's current data whether
        // or not the row is on screen. Position 0 is the header, and 1 is the first data row.
        return list.getAdapter().getView(position, null, list);
    }

    /** The more tab's row, as a member taps it. */
    private <T extends Activity> T fromMore(int row, Class<T> screen) {
        main.findViewById(R.id.rl_more).performClick();
        // Lets the tab switch finish before its row is looked up and clicked.
        settle();
        main.findViewById(row).performClick();
        return next(main, screen);
    }

    private static void back(Activity activity) {
        // Both halves are sent because an activity acts on the back key only when it is released.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void messagesShowTheMembersTitlesAndDates() {
        // This message belongs to another member and must not appear in this member's list.
        server.message("1", "别人的消息", "x");
        // Registration gave the new member a welcome message, and its add_time is used to check
        // the shown date.
        Map<String, String> welcome = Store.find(server.messages, "member_id", AppConfig.userId);
        server.message(AppConfig.userId, "任务审核通过", "收益已到账");
        tap(main, R.id.scr1, 3, 2);
        MidMessageAty messages = next(main, MidMessageAty.class);
        ListView list = messages.findViewById(R.id.xListView);
        // 4 rows = header + the member's two messages + footer.
        waitFor("messages", () -> list.getAdapter().getCount() == 4);
        // The message added last is at row 1, and the welcome message follows at row 2.
        assertEquals("1任务审核通过", text(rowOf(list, 1), R.id.tvName));
        View row = rowOf(list, 2);
        assertEquals("1欢迎加入", text(row, R.id.tvName));
        // add_time is in seconds, so it is multiplied by 1000 before DateUtils.format renders it.
        assertEquals(DateUtils.format(new Date(Long.parseLong(welcome.get("add_time")) * 1000)), text(row, R.id.tvDate));
        assertTrue(server.calls.contains("getMessageList"));
    }

    @Test
    public void newsFeedShowsOneAndThreePictureRowsAndOpensAnArticle() {
        tap(main, R.id.scr, 8, 4);
        MidNewspaperViewerAty news = next(main, MidNewspaperViewerAty.class);
        ListView list = news.findViewById(R.id.xListView);
        // 5 rows = header + three articles + footer.
        waitFor("news", () -> list.getAdapter().getCount() == 5);
        View three = rowOf(list, 1);
        assertEquals("春季出游指南发布", text(three, R.id.txtTitle));
        assertEquals("旅行日报", text(three, R.id.txtTag));
        // The first article uses the three-picture row, which has img3. The second uses a row
        // without it.
        assertNotNull(three.findViewById(R.id.img3));
        View one = rowOf(list, 2);
        assertEquals("本地菜市场价格平稳", text(one, R.id.txtTitle));
        assertNull(one.findViewById(R.id.img3));

        // Position 2 is the second article. Its link and title go to WebLoaderAty as extras.
        list.performItemClick(null, 2, 0);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(WebLoaderAty.class.getName(), article.getComponent().getClassName());
        assertEquals("http://api.example/fishlock/static/news2.html", article.getStringExtra("_url"));
        assertEquals("本地菜市场价格平稳", article.getStringExtra("_title"));
    }

    @Test
    public void rebateCentreOpensWithTheListTheCodeFills() {
        tap(main, R.id.scr, 8, 3);
        MidProfitCenterAty centre = next(main, MidProfitCenterAty.class);
        ListView list = centre.findViewById(R.id.listView);
        // The count is read at once, without waiting for any answer, and the list is still empty.
        assertEquals(0, list.getAdapter().getCount());
        centre.findViewById(R.id.backBtn).performClick();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void couponShopListsTwoARowPagesOnAndOpensACoupon() {
        // coupon 2 takes off more than its price: the coupon price is 0
        server.coupons.get(1).put("conpon_name", "满10减50元");
        // The 40 copies, with ids 4 to 43, make 43 coupons in all.
        for (int i = 0; i < 40; i++) {
            Map<String, String> copy = new LinkedHashMap<>(server.coupons.get(2));
            copy.put("id", String.valueOf(4 + i));
            server.coupons.add(copy);
        }
        MidShopAty shop = fromMore(R.id.about_shop, MidShopAty.class);
        ListView list = shop.findViewById(R.id.xListView);
        // Coupons are paired two to a row. The first page of 40 coupons gives 20 rows, and with
        // header and footer the count is 22.
        waitFor("coupons", () -> list.getAdapter().getCount() == 22);
        View row = rowOf(list, 1);
        assertEquals("纯棉T恤", text(row, R.id.tvName));
        // Row 1 holds the first two coupons side by side. Its left half shows the first coupon's
        // name, original price, coupon price and count.
        assertEquals("￥59", text(row, R.id.tvYuanjia));
        assertEquals("￥49.0", text(row, R.id.tvYouhuijia));
        assertEquals("1200", text(row, R.id.tvCount));
        ImageView logo = row.findViewById(R.id.ivLogo);
        waitFor("coupon image", () -> logo.getDrawable() != null);
        assertEquals("保温杯", text(row, R.id.tvName1));
        // The right half shows the edited second coupon, whose coupon price comes out as 0.0.
        assertEquals("￥0.0", text(row, R.id.tvYouhuijia1));

        list.findViewById(R.id.xlistview_footer_hint_textview).performClick();
        // Page 2 brings the last 3 coupons. 43 coupons pair into 22 rows, so with header and
        // footer the count reaches 24.
        waitFor("page 2", () -> list.getAdapter().getCount() == 24);
        // getCouponList is called once per page.
        assertEquals(2, Collections.frequency(server.calls, "getCouponList"));

        // Tapping the right half of row 1 opens the second coupon's page, id 2.
        row.findViewById(R.id.lin2).performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(WebLoaderAty.class.getName(), page.getComponent().getClassName());
        assertEquals("优惠券", page.getStringExtra("_title"));
        assertEquals("http://shop.example/fishlock/static/coupon.html?id=2", page.getStringExtra("_url"));

        // the last row, drawn into a recycled view, holds coupon 43 alone
        View last = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(21, row, list);
        // The right half stays hidden even in a view reused from a full row.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.lin2).getVisibility());
    }

    @Test
    public void couponShopAsksAgainForAPageThatFailed() {
        MidShopAty shop = fromMore(R.id.about_shop, MidShopAty.class);
        ListView list = shop.findViewById(R.id.xListView);
        // 3 coupons make 2 rows, and header and footer bring the count to 4.
        waitFor("coupons", () -> list.getAdapter().getCount() == 4);
        TextView more = list.findViewById(R.id.xlistview_footer_hint_textview);
        // With the server stopped, the next-page request fails, the error toast appears and the
        // footer returns to its idle text.
        StubServer.stop();
        more.performClick();
        waitForToast("请求失败!");
        assertEquals("查看更多", more.getText().toString());

        StubServer.start();
        // With 40 more copies there are 43 coupons, so page 2 now holds coupons 41 to 43.
        for (int i = 0; i < 40; i++) {
            server.coupons.add(new LinkedHashMap<>(server.coupons.get(2)));
        }
        more.performClick();
        // 6 coupons pair into 3 rows, giving 5 with header and footer. Reaching 5 shows that the
        // retry asked for page 2 again instead of moving past it.
        waitFor("page 2", () -> list.getAdapter().getCount() == 5);
    }

    @Test
    public void couponShopShowsTheRowsReadBeforeABadOne() {
        server.coupons.get(1).remove("commission");
        MidShopAty shop = fromMore(R.id.about_shop, MidShopAty.class);
        ListView list = shop.findViewById(R.id.xListView);
        // 3 = header + one row holding only the first coupon + footer. Neither the coupon without
        // commission nor the one after it appears.
        waitFor("coupons", () -> list.getAdapter().getCount() == 3);
        // Waits longer to show that late answers do not change the count.
        settle();
        assertEquals(3, list.getCount());
    }

    @Test
    public void storeApplicationAppliesThroughAddOutlet() {
        StoreCreateAty store = fromMore(R.id.about_store, StoreCreateAty.class);
        type(store, R.id.etInviteCode, "A1");
        type(store, R.id.etOutletName, "好又多");
        type(store, R.id.etOutletChildName, "城南店");
        type(store, R.id.etOutletChildTel, "0571-8888");
        type(store, R.id.etOutletMobile, "13900000902");
        type(store, R.id.etOutletAddress, "城南路1号");
        type(store, R.id.etOutletScope, "日用百货");
        store.findViewById(R.id.okBtn).performClick();
        // The toast and the finish come only after the server answers, so the test waits for the
        // toast.
        waitForToast("申请成功，请等待客服处理！");
        assertTrue(store.isFinishing());
        // The record found by the member's id carries the typed values under the server's own
        // field names.
        Map<String, String> outlet = Store.find(server.outlets, "member_id", AppConfig.userId);
        assertEquals("城南店", outlet.get("child_name"));
        assertEquals("A1", outlet.get("invitecode"));
        assertEquals("日用百货", outlet.get("outlet_scope"));
    }

    @Test
    public void storeApplicationChecksEachFieldAndSendsNothing() {
        StoreCreateAty store = fromMore(R.id.about_store, StoreCreateAty.class);
        int[] fields = {R.id.etOutletName, R.id.etOutletChildName, R.id.etOutletChildTel, R.id.etOutletMobile,
                R.id.etOutletAddress, R.id.etOutletScope};
        String[] toasts = {"门店名称不能为空", "分店名称不能为空", "分店电话不能为空", "手机号码不能为空", "门店地址不能为空",
                "经营品类不能为空"};
        // On each pass the fields from index i on are still empty, so submitting must name field
        // i. That field is then filled and the next one is checked.
        for (int i = 0; i < fields.length; i++) {
            store.findViewById(R.id.okBtn).performClick();
            assertEquals(toasts[i], lastToast());
            type(store, fields[i], "x");
        }
        // An address of one space is rejected as empty, so blank input counts as missing.
        type(store, R.id.etOutletAddress, " ");
        store.findViewById(R.id.okBtn).performClick();
        assertEquals("门店地址不能为空", lastToast());
        settle();
        // None of the rejected submits reached the server, and the form stays open.
        assertFalse(server.calls.contains("addOutlet"));
        assertFalse(store.isFinishing());
    }

    @Test
    public void webPageHooksItsImagesOpensATappedOneAndGoesBackThenCloses() {
        WebLoaderAty web = fromMore(R.id.about_questions, WebLoaderAty.class);
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://server.example/fishlock/static/user_questions.html", view.getUrl());
        // Robolectric loads no page, so the page-finished callback is called by hand. It must
        // inject the script that sends image taps to the imagelistner interface.
        shadow.getWebViewClient().onPageFinished(view, view.getUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("window.imagelistner.openImage(this.src)"));

        ((JsImageListener) shadow.getJavascriptInterface("imagelistner")).openImage("http://api.example/fishlock/img/task1.png");
        WebLoaderAty image = next(web, WebLoaderAty.class);
        assertEquals("查看图片", ((TextView) image.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://api.example/fishlock/img/task1.png", ((WebView) image.findViewById(R.id.webview)).getUrl());

        // the page history: this page, then a link followed from it
        shadow.pushEntryToHistory(view.getUrl());
        shadow.pushEntryToHistory("http://server.example/fishlock/static/app_private.html");
        // The first back goes back one page in the WebView instead of closing the screen.
        back(web);
        assertEquals("http://server.example/fishlock/static/user_questions.html", view.getUrl());
        assertFalse(web.isFinishing());
        // With no page left to go back to, back finishes the activity.
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void webDataPageShowsTheTaskGuideHtml() {
        tap(main, R.id.scr, 8, 2);
        MidFollowAty follow = next(main, MidFollowAty.class);
        tap(follow, R.id.xListView, 3, 1);
        FollowDetailAty detail = next(follow, FollowDetailAty.class);
        // The detail screen receives the task id as an extra, and the seeded task supplies the
        // expected name and guide.
        Map<String, String> task = Store.find(server.tasks, "id", detail.getIntent().getStringExtra("id"));
        // The detail fills in after its answer, so the test waits for the task name before using
        // the guide link.
        waitFor("detail", () -> task.get("name").equals(((TextView) detail.findViewById(R.id.tvName)).getText().toString()));
        detail.findViewById(R.id.gonglueLayout).performClick();
        WebDataLoaderAty guide = next(detail, WebDataLoaderAty.class);
        assertEquals("任务攻略", ((TextView) guide.findViewById(R.id.tv_title)).getText().toString());
        ShadowWebView shadow = shadowOf((WebView) guide.findViewById(R.id.webview));
        // The guide is HTML text, loaded with loadDataWithBaseURL rather than as a URL.
        assertEquals(task.get("guide_des"), shadow.getLastLoadDataWithBaseURL().data);
        back(guide);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void webDataPageLoadsTheUrlItIsGiven() {
        String url = "file:///android_asset/www/apprentice.html";
        Intent intent = new Intent(main, WebDataLoaderAty.class).putExtra("_title", "红包收徒").putExtra("_url", url);
        WebDataLoaderAty page = Robolectric.buildActivity(WebDataLoaderAty.class, intent).setup().get();
        ShadowWebView shadow = shadowOf((WebView) page.findViewById(R.id.webview));
        assertEquals(url, shadow.getLastLoadedUrl());
        // Given _url, the screen loads that address and loads no HTML data.
        assertNull(shadow.getLastLoadDataWithBaseURL());
    }
}
