/*
 * Hosts the deposit screen: a back button closes the activity, and a ViewPager with a tab
 * indicator switches between two fragments, one for each entry of tabTitles. DepositPagerAdapter
 * builds the fragment for each position and takes the tab labels from the same array, so that
 * array's length fixes the page count.
 */
package com.xy.profit.allian.ui.kits.deposit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.viewpagerindicator.TabPageIndicator;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseFragmentActivity;

public class DepositAty extends BaseFragmentActivity {

    /**
     * The order must match the branches in getItem: index 0 is DepositAlipayFragment and index 1
     * is DepositUnionFragment.
     */
    private static final String[] tabTitles = new String[]{"支付宝", "银联卡"};
    /**
     * Assigned in onCreate before the adapter exists; getItem calls invalidate on it, so it must
     * be set by then.
     */
    private RelativeLayout mainLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_user_deposit);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        findViewById(R.id.backBtn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View arg0) {
                        finish();
                    }
                });

        // FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem
        // for a position only when no fragment exists there yet.
        DepositPagerAdapter adapter = new DepositPagerAdapter(
                getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.viewPager1);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The pager needs its adapter before this call, because setViewPager rejects a pager that
        // has none.
        indicator.setViewPager(pager);
        // The listener goes on the indicator rather than the pager because the indicator listens
        // to the pager itself and forwards page events. All three callbacks are empty, so page
        // changes trigger nothing extra.
        indicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(
                            int arg0) {

                    }

                    @Override
                    public void onPageScrolled(
                            int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {

                    }

                });
    }

    class DepositPagerAdapter extends FragmentPagerAdapter {

        public DepositPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Only positions 0 and 1 arrive here, because getCount returns the length of the
            // two-entry title array.
            if (position == 0) {
                fragment = new DepositAlipayFragment();
            } else if (position == 1) {
                fragment = new DepositUnionFragment();
            }
            Bundle args = new Bundle();
            // The tab title goes into the arguments under the key "arg".
            args.putString("arg", tabTitles[position]);
            fragment.setArguments(args);

            mainLayout.invalidate();

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array; for the two valid positions it changes
            // nothing, for example 1 % 2 = 1.
            return tabTitles[position % tabTitles.length];
        }
    }
}
