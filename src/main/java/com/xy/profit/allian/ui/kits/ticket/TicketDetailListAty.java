/*
 * Hosts three tabbed pages of gift records — sent, recovered and awaiting recovery — in a
 * ViewPager bound to a TabPageIndicator. The tabTitles array sets both the page count and the
 * titles. Each page's fragment receives its title under the "arg" key. The more button is hidden
 * but still wired to open the cash-out screen.
 */
package com.xy.profit.allian.ui.kits.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseFragmentActivity;

public class TicketDetailListAty extends BaseFragmentActivity {
	
	/**
	 * The order must match the branches in getItem: index 0 is sent, 1 recovered, 2 awaiting
	 * recovery.
	 */
	private static final String[] tabTitles = new String[] { "发送明细", "回收明细", "待收明细" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_ticket_detail_list);
		((TextView) findViewById(R.id.tvTitle)).setText("礼品明细");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TicketDetailListAty.this.finish();
			}
		});
		findViewById(R.id.moreBtn).setVisibility(View.GONE);
		findViewById(R.id.moreBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Starts the cash-out screen with no extras, so its logo, id and price fields are
				// null there.
				startActivity(new Intent(TicketDetailListAty.this, PocketBuyAty.class));
			}
		});
		TicketDetailPagerAdapter adapter = new TicketDetailPagerAdapter(getSupportFragmentManager());
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setAdapter(adapter);
		TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator is bound after the pager has its adapter, because it reads page titles
		// from that adapter.
		tabPageIndicator.setViewPager(viewPager);
		// The listener is set on the indicator, which forwards the pager's page events. All three
		// callbacks are empty.
		tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}
	
	/**
	 * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
	 * the first time a position is shown.
	 */
	class TicketDetailPagerAdapter extends FragmentPagerAdapter {
		public TicketDetailPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0, 1 or 2 selects the fragment. The title at the same index is then
			// attached as its "arg" argument.
			Fragment fragment = null;
			if (position == 0) {
				fragment = new TicketDetailSendFragment();
			} else if (position == 1) {
				fragment = new TicketDetailRecoveryFragment();
			} else if (position == 2) {
				fragment = new TicketDetailWaitingRecoveryFragment();
			}
			Bundle args = new Bundle();
			args.putString("arg", tabTitles[position]);
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array. With three titles, position 4 maps to
			// index 1.
			return tabTitles[position % tabTitles.length];
		}
	}
	
}
