package scratch;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import com.xy.profit.allian.utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ScratchAllTest {
    @Test
    public void all() throws Exception {
        AppConfig.userId = "1";
        AppConfig.ticketStatus = "0";
        String[] names = ("ui.kits.GuidePageAty ui.kits.MainActivity ui.kits.account.LoginAty ui.kits.account.RegisterAty ui.kits.account.FindPwdAty ui.kits.MidNewUserAty ui.kits.MidDailyShareAty ui.kits.MidInviteAty ui.kits.MidFollowAty ui.kits.MidMessageAty ui.kits.MidOrderAty ui.kits.MidPocketAty ui.kits.MidAccountListAty ui.kits.MidNewspaperViewerAty ui.kits.MidProfitCenterAty ui.kits.MidAppAboutAty ui.kits.MidAppContactStaffAty ui.kits.WebLoaderAty ui.kits.WebDataLoaderAty ui.kits.LockScreenActivity ui.kits.friend.AllFriendAty ui.kits.follow.FollowDetailAty ui.kits.follow.UploadImageAty ui.kits.order.OrderDetailAty ui.kits.more.UserInfoAty ui.kits.more.AddressManageAty ui.kits.more.AddressDetailAty ui.kits.more.ModPasswordAty ui.kits.more.UtilEditTextAty ui.kits.more.UtilEditTextExtraAty ui.kits.shop.StoreCreateAty ui.kits.ticket.PocketBuyAty ui.kits.ticket.TicketListAty ui.kits.ticket.TicketDetailListAty ui.kits.deposit.DepositAty").split(" ");
        for (String n : names) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.xy.profit.allian." + n);
                Intent i = new Intent();
                i.putExtra("_url", "http://api.example/x.html"); i.putExtra("_title", "t"); i.putExtra("_phone", "138");
                Robolectric.buildActivity(c, i).setup();
                ShadowLooper.idleMainLooper();
                System.out.println("SCRATCH OK " + n);
            } catch (Throwable t) {
                System.out.println("SCRATCH FAIL " + n + " " + t);
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("SCRATCH   cause " + c);
                for (StackTraceElement e : c.getStackTrace()) { if (e.getClassName().startsWith("com.xy")) { System.out.println("SCRATCH   at " + e); break; } }
            }
        }
    }
}
