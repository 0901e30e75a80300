/*
 * Shows the first-launch guide as three swipeable pages, each with its own background color and
 * text. The last page has a start button that stores "_APP_FLAG" = 1 in the default shared
 * preferences, opens LoginAty and closes the guide.
 */
package com.xy.profit.allian.ui.kits;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.account.LoginAty;

/**
 * 首次启动引导页
 */
public class GuidePageAty extends BaseActivity {

    /**
     * Pages are indexed in parallel with guideColors, so both arrays must stay the same length.
     */
    private static final String[] guideTexts = {"邀请好友，轻松赚取返利", "关注任务，天天都有奖励", "锁屏阅读，随手赚零花钱"};
    private static final int[] guideColors = {R.color.screens_guide_1, R.color.screens_guide_2, R.color.screens_guide_3};

    private void enterApp() {
        // commit writes the flag synchronously, before the next screen starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("_APP_FLAG", 1).commit();
        startActivity(new Intent(this, LoginAty.class));
        // Finishing the guide means Back from the login screen does not return to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_guide_page);

        ViewPager viewPager = (ViewPager) findViewById(R.id.guideViewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count comes from the text array only.
                return guideTexts.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is enough to match
                // view and key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(GuidePageAty.this).inflate(R.layout.item_guide_page, container, false);
                page.setBackgroundResource(guideColors[position]);
                ((TextView) page.findViewById(R.id.tvGuide)).setText(guideTexts[position]);
                View startBtn = page.findViewById(R.id.btnStart);
                // Only the last page shows the start button; the others hide it and take no space
                // for it.
                if (position == guideTexts.length - 1) {
                    startBtn.setVisibility(View.VISIBLE);
                    startBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterApp();
                        }
                    });
                } else {
                    startBtn.setVisibility(View.GONE);
                }
                // The pager adapter must add the page to the container itself before returning it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page that instantiateItem added is removed again when the pager drops it.
                container.removeView((View) object);
            }
        });
    }
}
