/*
 * Walks a logged-in member through the follow tasks: the earn tile on the main screen, the task
 * list with its icons and pull-to-refresh, a task's detail page, applying, uploading a screenshot,
 * downloading the task's app, cancelling, and reopening a rejected task. Tests run against a fresh
 * stub store, read the follow log the server keeps for the current member, and count actions in
 * the server's call log. Some progress shows only in private fields, so the step and the list's
 * pullRefreshing flag are read by reflection. Download progress is driven by changing the shadow
 * DownloadManager's request state and waiting for the button text to follow.
 */
package com.xy.profit.allian.ui.kits.follow;

import static com.xy.profit.allian.AppTestSupport.freshServer;
import static com.xy.profit.allian.AppTestSupport.lastToast;
import static com.xy.profit.allian.AppTestSupport.newMemberLogin;
import static com.xy.profit.allian.AppTestSupport.next;
import static com.xy.profit.allian.AppTestSupport.waitFor;
import static com.xy.profit.allian.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.MainActivity;
import com.xy.profit.allian.ui.kits.MidFollowAty;
import com.xy.profit.allian.ui.kits.WebDataLoaderAty;
import com.xy.profit.allian.ui.xlistview.XListView;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.TaskStateStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import server.StubServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {

    private Store server;

    @Before
    public void setUp() {
        server = freshServer();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Counts one action name in the server's call log; the pull test compares it before and after
     * to prove a reload sent exactly one more request.
     */
    private int calls(String action) {
        return Collections.frequency(server.calls, action);
    }

    /**
     * The logged-in member's follow record, found by AppConfig.userId; each test applies for a
     * single task, so this is that task's record.
     */
    private Map<String, String> followLog() {
        return Store.find(server.follows, "member_id", AppConfig.userId);
    }

    /** FollowDetailAty of task id as the list opens it, once getFollowDetail has filled it. */
    private FollowDetailAty detail(String id) {
        FollowDetailAty detail = Robolectric.buildActivity(FollowDetailAty.class,
                new Intent().putExtra("id", id)).setup().get();
        // tvName holds the placeholder "任务名称" until the detail reply fills it, so a changed name
        // means the page has loaded.
        waitFor("detail", () -> !((TextView) detail.findViewById(R.id.tvName)).getText().toString().equals("任务名称"));
        return detail;
    }

    private static void apply(FollowDetailAty detail) {
        detail.findViewById(R.id.rs1).performClick();
        // rs2 becoming visible marks that the apply reply has been handled.
        waitFor("applied", () -> shown(detail, R.id.rs2));
    }

    private static int step(FollowDetailAty detail) {
        // The progress view's currNodeNO: 0 before applying, 1 after applying and 2 once the
        // screenshot waits for review, as the first test checks.
        return ReflectionHelpers.getField(detail.findViewById(R.id.mp_1), "currNodeNO");
    }

    @Test
    public void memberAppliesForATaskUploadsTheScreenshotAndWaitsForReview() {
        MainActivity main = newMemberLogin("13800000801", "0");
        GridView tiles = main.findViewById(R.id.scr);
        // Tiles load in the background, so this waits for at least seven; the loop below then
        // finds the tile whose id is "7" by scanning rather than by a fixed position.
        waitFor("tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() >= 7);
        int earn = 0;
        while (!"7".equals(((Map<?, ?>) tiles.getAdapter().getItem(earn)).get("id"))) earn++;
        tiles.performItemClick(null, earn, earn);
        MidFollowAty follow = next(main, MidFollowAty.class);

        // the open tasks under the pull header: 2-4 (task 5 has ended, the daily task 1 has its own page), each with its icon
        XListView list = follow.findViewById(R.id.xListView);
        // The adapter's five rows include the list's own added rows besides the open tasks, and
        // the first task sits at position 1.
        waitFor("tasks", () -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("下载开心消消乐", text(row, R.id.ItemText));
        assertEquals("赚取1.5元", text(row, R.id.ItemTip));
        ImageView icon = row.findViewById(R.id.ItemImage);
        // The icon loads in the background; it counts as shown once its bitmap's pixel at (1, 1)
        // has the stub icon's colour.
        waitFor("icon", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFBD10E0);

        // pulling the list down reloads it
        int loads = calls("getAppListForNowOrEnd");
        // A press at y=100 dragged to y=400 and released pulls the list down 300 pixels, which the
        // list takes as pull-to-refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        waitFor("reloaded", () -> calls("getAppListForNowOrEnd") == loads + 1);

        list.performItemClick(null, 1, 1);
        FollowDetailAty detail = next(follow, FollowDetailAty.class);
        View page = detail.getWindow().getDecorView();
        waitFor("detail", () -> text(page, R.id.tvName).equals("下载开心消消乐"));
        // Joining the five labels with "|" lets one assertion show every field when it fails.
        assertEquals("￥ 1.5|结束： 2099-12-31|审核： 2天|难度： 简单|余量： 120", text(page, R.id.tvPrice) + "|"
                + text(page, R.id.tvEndTime) + "|" + text(page, R.id.tvReviewTime) + "|" + text(page, R.id.tvLevel)
                + "|" + text(page, R.id.tvNowCount));
        // The task description goes into the WebView through loadDataWithBaseURL, whose last data
        // the shadow keeps.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("审核后得 1.5 元"));
        assertTrue(shown(detail, R.id.rs1));
        assertEquals(0, step(detail));

        detail.findViewById(R.id.gonglueLayout).performClick();
        WebDataLoaderAty guide = next(detail, WebDataLoaderAty.class);
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("试玩3分钟后截图上传"));

        // Before applying, the upload button only toasts and starts nothing.
        detail.findViewById(R.id.uploadimgBtn).performClick();
        assertEquals("请先申请任务", lastToast());

        apply(detail);
        // Applying creates the member's follow record on the server with status "0".
        assertEquals("0", followLog().get("status"));
        assertEquals(1, step(detail));

        detail.findViewById(R.id.uploadimgBtn).performClick();
        UploadImageAty upload = next(detail, UploadImageAty.class);
        // The first image slot starts an ACTION_PICK; the test then registers PNG bytes for a
        // content URI with the shadow resolver and returns that URI as the pick's result, standing
        // in for a gallery choice.
        upload.findViewById(R.id.ivImage1).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri shot = Uri.parse("content://media/external/images/media/1");
        ShadowContentResolver resolver = shadowOf(upload.getContentResolver());
        resolver.registerInputStream(shot, new ByteArrayInputStream(png()));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(shot));
        upload.findViewById(R.id.btnUpload).performClick();
        waitFor("uploaded", upload::isFinishing);
        // A finished upload leaves status "1", an image1 name ending in .jpg and one stored upload
        // on the server.
        assertEquals("1", followLog().get("status"));
        assertTrue(followLog().get("image1").endsWith(".jpg"));
        assertEquals(1, server.uploads.size());

        // The shadow does not deliver the finished child's result by itself, so UploadImageAty's
        // result code and intent are handed to detail, which then toasts and finishes.
        shadowOf(detail).receiveResult(new Intent(detail, UploadImageAty.class), shadowOf(upload).getResultCode(),
                shadowOf(upload).getResultIntent());
        assertEquals("截图已经提交，请等待审核", lastToast());
        assertTrue(detail.isFinishing());

        // Reopened, task 2 shows the waiting label, disables upload and stands at step 2.
        FollowDetailAty again = detail("2");
        assertTrue(shown(again, R.id.tvWaitVerify));
        assertFalse(again.findViewById(R.id.uploadimgBtn).isEnabled());
        assertEquals(2, step(again));
    }

    private static byte[] png() {
        // A 4x4 bitmap compressed to PNG gives a small valid image for the upload to read.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void finishedDownloadRecordsTheFirstDownload() {
        newMemberLogin("13800000802", "0");
        FollowDetailAty detail = detail("2");
        apply(detail);
        DownloadManager manager = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        // a phone's download ids start at 1; the shadow's at 0, which FollowDetailAty reads as "none yet"
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://api.example/fishlock/download/task3.apk")));
        // Still true here; it must turn false only after the real download completes.
        assertTrue(TaskStateStore.isFirstDownload(detail));

        Button download = detail.findViewById(R.id.btnContinue);
        download.performClick();
        // FollowDetailAty keeps its download id under "taskid" in the "xw" preferences, and the
        // test uses it to find that request in the shadow manager.
        long id = detail.getSharedPreferences("xw", Context.MODE_PRIVATE).getLong("taskid", 0);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("http://api.example/fishlock/download/task2.apk", shadowOf(request).getUri().toString());
        // Advancing the clock one second lets polling start and turn the button to its downloading
        // text; a click during the download must only toast, not enqueue again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("polling", () -> download.getText().toString().equals("请稍等下载中..."));
        download.performClick();
        assertEquals("正在下载，请稍候再试", lastToast());

        // Making bytes so far equal the total size completes the download on the next poll, which
        // shows "下载已完成" and clears the first-download state.
        shadowOf(request).setBytesSoFar(2048);
        shadowOf(request).setTotalSize(2048);
        waitFor("downloaded", () -> download.getText().toString().equals("下载已完成"));
        assertFalse(TaskStateStore.isFirstDownload(detail));
    }

    @Test
    public void failedDownloadCanBeStartedAgain() {
        newMemberLogin("13800000805", "0");
        FollowDetailAty detail = detail("2");
        apply(detail);
        DownloadManager manager = (DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse("http://api.example/fishlock/download/task3.apk")));
        Button download = detail.findViewById(R.id.btnContinue);
        download.performClick();
        long id = detail.getSharedPreferences("xw", Context.MODE_PRIVATE).getLong("taskid", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("polling", () -> download.getText().toString().equals("请稍等下载中..."));
        // A failed status makes the button offer a retry; the retry click enqueues again, giving
        // three requests: the throwaway one, the first try and the retry.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor("failed", () -> download.getText().toString().equals("下载失败，请重试"));
        download.performClick();
        assertEquals(3, shadowOf(manager).getRequestCount());
    }

    @Test
    public void taskListStaysWholeOnABadReplyAndStopsRefreshingWhenTheServerIsDown() throws Exception {
        newMemberLogin("13800000806", "0");
        MidFollowAty follow = Robolectric.buildActivity(MidFollowAty.class).setup().get();
        XListView list = follow.findViewById(R.id.xListView);
        waitFor("tasks", () -> list.getAdapter().getCount() == 5);
        // The second task lacks wxicon and other fields; parseTasks is called directly on the
        // first fragment through reflection, and the exception from the missing field is caught
        // below.
        JSONObject reply = new JSONObject("{\"data\":[{\"id\":\"2\",\"name\":\"n\",\"wxicon\":\"\","
                + "\"cpa_price\":\"1\",\"short_des\":\"d\"},{\"id\":\"3\",\"name\":\"n\"}]}");
        try {
            ReflectionHelpers.callInstanceMethod(follow.getSupportFragmentManager().getFragments().get(0), "parseTasks",
                    ClassParameter.from(JSONObject.class, reply));
        } catch (RuntimeException missingField) {
            // the reply's second task has no wxicon
        }
        // The list's own item count must still match its adapter's, showing the failed parse left
        // no row change the list was not told about.
        assertEquals(list.getCount(), list.getAdapter().getCount());

        // With the stub stopped, the pull sets pullRefreshing at once, and the failed request must
        // clear it again along with the "请求失败!" toast.
        StubServer.stop();
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        assertTrue(ReflectionHelpers.<Boolean>getField(list, "pullRefreshing"));
        waitForToast("请求失败!");
        assertFalse(ReflectionHelpers.<Boolean>getField(list, "pullRefreshing"));
    }

    @Test
    public void taskWithoutDownloadUrlSaysSoAndCancelEndsIt() {
        newMemberLogin("13800000803", "0");
        // Task 4 has no download address, so the download click only toasts and enqueues no
        // request.
        FollowDetailAty detail = detail("4");
        apply(detail);
        detail.findViewById(R.id.btnContinue).performClick();
        assertEquals("下载地址为空，请联系客服", lastToast());
        assertEquals(0, shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // Cancelling sets the follow status to "4"; reopened, the task offers a restart and keeps
        // upload disabled.
        detail.findViewById(R.id.btnCancel).performClick();
        waitForToast("任务已经取消");
        assertTrue(detail.isFinishing());
        assertEquals("4", followLog().get("status"));
        FollowDetailAty ended = detail("4");
        assertTrue(shown(ended, R.id.tvTaskRestart));
        assertFalse(ended.findViewById(R.id.uploadimgBtn).isEnabled());
    }

    @Test
    public void rejectedTaskReopensTheUploadFromItsReuploadText() {
        newMemberLogin("13800000804", "0");
        apply(detail("3"));
        // Rejecting the application on the server makes the reopened detail show the reupload
        // text, which starts UploadImageAty with the follow record's id in "followlogid".
        server.review(followLog().get("id"), false);
        FollowDetailAty rejected = detail("3");
        assertTrue(shown(rejected, R.id.tvTaskReupload));
        rejected.findViewById(R.id.tvTaskReupload).performClick();
        Intent upload = shadowOf(rejected).getNextStartedActivity();
        assertEquals(UploadImageAty.class.getName(), upload.getComponent().getClassName());
        assertEquals(followLog().get("id"), upload.getStringExtra("followlogid"));
    }
}
