/*
 * Builds a two-tab pager screen. onCreateView inflates the layout, attaches an InvitePagerAdapter
 * to the ViewPager, and binds a TabPageIndicator to that pager, so the tab labels come from the
 * adapter's getPageTitle. The adapter creates one fragment per entry of tabTitles and passes that
 * entry's title in the fragment's arguments under the key "arg".
 */
package com.xy.profit.allian.ui.kits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.invite.InviteFriendFragment;
import com.xy.profit.allian.ui.kits.invite.InviteRankinglistFragment;

public class InviteFragment extends Fragment {
	/**
	 * Tab labels. The array length fixes the page count, and indexes 0 and 1 decide which fragment
	 * getItem builds.
	 */
	private static final String[] tabTitles = { "邀请好友", "邀请排行" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_fragment_invite,
				container, false);
		// getFragmentManager() is the manager that holds this fragment itself, not a child
		// manager.
		InvitePagerAdapter mAdapter = new InvitePagerAdapter(
				getFragmentManager());
		ViewPager mPager = (ViewPager) rootView.findViewById(R.id.viewPager1);
		mPager.setAdapter(mAdapter);

		TabPageIndicator mIndicator = (TabPageIndicator) rootView
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

		// Set on the indicator rather than on the pager, because setViewPager makes the indicator
		// the pager's listener and it forwards events here. All three callbacks are empty.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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

		return rootView;
	}

	class InvitePagerAdapter extends FragmentPagerAdapter {

		public InvitePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 builds the friend-invite page and position 1 the ranking page. getCount
			// limits positions to 0 and 1.
			Fragment mFragment = null;
			if (position == 0) {
				mFragment = new InviteFriendFragment();
			} else if (position == 1) {
				mFragment = new InviteRankinglistFragment();
			}

			Bundle args = new Bundle();
			args.putString("arg", tabTitles[position]);
			mFragment.setArguments(args);

			return mFragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array. For example, position 3 with two titles
			// reads index 1.
			return tabTitles[position % tabTitles.length];
		}
	}
}
