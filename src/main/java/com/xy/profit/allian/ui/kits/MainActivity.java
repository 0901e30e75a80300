/*
 * Hosts three bottom tabs (profit, invite, more) in one content container. Each tab fragment is
 * created lazily and added to R.id.content_layout the first time it is selected. After that it is
 * only hidden or shown by switchFragment, while currentFragment tracks the visible one. Each
 * select method then recolors the tab icons and labels. onCreate also stores the screen size in dp
 * into AppConfig and installs a floating gift button whose action depends on the newbie reward
 * flag. The back key opens an exit dialog instead of closing the activity.
 */
package com.xy.profit.allian.ui.kits;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.xy.profit.allian.R;
import com.xy.profit.allian.helper.PushHelper;
import com.xy.profit.allian.ui.FloatButtonHelper;
import com.xy.profit.allian.ui.widget.ReceiveDialog;
import com.xy.profit.allian.ui.widget.SystemExitDialog;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.TaskStateStore;

/**
 * 应用的主Activity
 */
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private RelativeLayout profitTab;
	private RelativeLayout inviteTab;
	private RelativeLayout moreTab;
	private Fragment profitFragment;
	private Fragment inviteFragment;
	private Fragment moreFragment;
	private Fragment currentFragment;
	private ImageView profitIcon;
	private ImageView inviteIcon;
	private ImageView moreIcon;

	private TextView profitText;
	private TextView inviteText;
	private TextView moreText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);// 不恢复旧的Fragment，由initDefaultTab重新添加
		setContentView(R.layout.activity_main);

		initScreenDensity();// 初始化屏幕分辨率
		// Views must be bound before initDefaultTab, which recolors the tab icons and labels.
		bindViews();
		initDefaultTab();
		initGiftEntry();
	}

	/**
	 * Requires currentFragment to be set, which initDefaultTab does. Selecting the visible
	 * fragment returns before the transaction is committed. Otherwise the old fragment is hidden
	 * rather than removed, so its state survives, and the new one is added only on first use.
	 */
	private void switchFragment(FragmentTransaction ft, Fragment fragment) {
		if (currentFragment == fragment) {
			return;
		}
		if (!fragment.isAdded()) {
			ft.hide(currentFragment).add(R.id.content_layout, fragment);
		} else {
			ft.hide(currentFragment).show(fragment);
		}
		ft.commit();
		currentFragment = fragment;
	}

	/**
	 * When TaskStateStore returns 0, the floating gift button opens the new-user red packet
	 * dialog. Any other value makes it launch WebDataLoaderAty with a title and a bundled local
	 * HTML page, using "_title" and "_url" extras.
	 */
	private void initGiftEntry() {
		Intent intent = new Intent();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		int nFlag = preferences.getInt("_APP_FLAG", 0);
		if (0 == TaskStateStore.getNewbieTaskRewardsFlag(this)) {
			FloatButtonHelper.showWithListener(this, R.drawable.gift_un,
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							showNewUserRedPacket();
						}
					});
		} else {
			intent.setComponent(new ComponentName(getPackageName(),
					"com.xy.profit.allian.ui.kits.WebDataLoaderAty"));
			intent.putExtra("_title", "红包收徒");
			intent.putExtra("_url", "file:///android_asset/www/apprentice.html");
			FloatButtonHelper.showWithIntent(this, R.drawable.gift_un, intent);
		}
	}

	/**
	 * Stores the screen size in dp by dividing pixels by density. For example, 1080x1920 pixels at
	 * density 3.0 becomes 360x640.
	 */
	private void initScreenDensity() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float desity = dm.density;
		int densityDpi = dm.densityDpi;

		AppConfig.designWidth = (int) (screenWidth / desity);
		AppConfig.designHeight = (int) (screenHeight / desity);

	}

	private void bindViews() {
		profitTab = (RelativeLayout) findViewById(R.id.rl_profit);
		inviteTab = (RelativeLayout) findViewById(R.id.rl_invite);
		moreTab = (RelativeLayout) findViewById(R.id.rl_more);
		profitTab.setOnClickListener(this);
		inviteTab.setOnClickListener(this);
		moreTab.setOnClickListener(this);
		profitIcon = (ImageView) findViewById(R.id.iv_profit);
		inviteIcon = (ImageView) findViewById(R.id.iv_invite);
		moreIcon = (ImageView) findViewById(R.id.iv_more);
		profitText = (TextView) findViewById(R.id.tv_profit);
		inviteText = (TextView) findViewById(R.id.tv_invite);
		moreText = (TextView) findViewById(R.id.tv_more);
	}

	/**
	 * Adds the profit fragment as the first visible content and highlights its tab. The isAdded
	 * check keeps a repeat call from adding it twice.
	 */
	private void initDefaultTab() {
		if (null == profitFragment) {
			profitFragment = new ProfitFragment();
		}
		if (!profitFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content_layout, profitFragment).commit();
			currentFragment = profitFragment;
			profitIcon.setImageResource(R.drawable.ic_tab_shouru);
			profitText.setTextColor(getResources().getColor(
					R.color.bottomtab_press));
			inviteIcon.setImageResource(R.drawable.ic_tab_invite_s);
			inviteText.setTextColor(getResources().getColor(
					R.color.bottomtab_normal));
			moreIcon.setImageResource(R.drawable.ic_tab_more_s);
			moreText.setTextColor(getResources().getColor(
					R.color.bottomtab_normal));
		}
	}

	/**
	 * Each select method gives the chosen tab its plain icon and press color, and the other two
	 * tabs their "_s" icons and normal color.
	 */
	private void selectProfitTab() {
		if (null == profitFragment) {
			profitFragment = new ProfitFragment();
		}
		switchFragment(getSupportFragmentManager().beginTransaction(),
				profitFragment);
		profitIcon.setImageResource(R.drawable.ic_tab_shouru);
		profitText.setTextColor(getResources()
				.getColor(R.color.bottomtab_press));
		inviteIcon.setImageResource(R.drawable.ic_tab_invite_s);
		inviteText.setTextColor(getResources().getColor(
				R.color.bottomtab_normal));
		moreIcon.setImageResource(R.drawable.ic_tab_more_s);
		moreText.setTextColor(getResources().getColor(R.color.bottomtab_normal));
	}

	private void selectInviteTab() {
		if (null == inviteFragment) {
			inviteFragment = new InviteFragment();
		}
		switchFragment(getSupportFragmentManager().beginTransaction(),
				inviteFragment);
		profitIcon.setImageResource(R.drawable.ic_tab_shouru_s);
		profitText.setTextColor(getResources().getColor(
				R.color.bottomtab_normal));
		inviteIcon.setImageResource(R.drawable.ic_tab_invite);
		inviteText.setTextColor(getResources().getColor(
				R.color.bottomtab_press));
		moreIcon.setImageResource(R.drawable.ic_tab_more_s);
		moreText.setTextColor(getResources().getColor(R.color.bottomtab_normal));
	}

	private void selectMoreTab() {
		if (null == moreFragment) {
			moreFragment = new MoreFragment();
		}
		switchFragment(getSupportFragmentManager().beginTransaction(),
				moreFragment);
		profitIcon.setImageResource(R.drawable.ic_tab_shouru_s);
		profitText.setTextColor(getResources().getColor(
				R.color.bottomtab_normal));
		inviteIcon.setImageResource(R.drawable.ic_tab_invite_s);
		inviteText.setTextColor(getResources().getColor(
				R.color.bottomtab_normal));
		moreIcon.setImageResource(R.drawable.ic_tab_more);
		moreText.setTextColor(getResources().getColor(R.color.bottomtab_press));
	}

	/**
	 * The exit button closes the dialog and finishes every activity through ActivityStack. The
	 * cancel button only closes the dialog.
	 */
	public void showExitDialog() {
		SystemExitDialog.Builder builder = new SystemExitDialog.Builder(this);
		builder.setPositiveButton("退出应用", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ActivityStack.finishAll();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Shows a fixed red-packet amount. The button opens MidNewUserAty by class name and then
	 * dismisses the dialog.
	 */
	public void showNewUserRedPacket() {
		ReceiveDialog.Builder builder = new ReceiveDialog.Builder(this);
		builder.setTitle("恭喜你获得新手红包");
		builder.setMoney("3.7");
		builder.setMoneyUnit("元");
		builder.setMessage("  完成任务即可提现  ");
		builder.setPositiveButton("去做新手任务快速提现", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getPackageName(),
						"com.xy.profit.allian.ui.kits.MidNewUserAty"));
				startActivity(intent);
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushHelper.stopPush(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI, which needs them to complete its share and authorization
		// flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_profit:
			selectProfitTab();
			break;
		case R.id.rl_invite:
			selectInviteTab();
			break;
		case R.id.rl_more:
			selectMoreTab();
			break;
		default:
			break;
		}
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the activity open behind the exit dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
