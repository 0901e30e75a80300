/*
 * Lock-screen activity that shows a vertical pager of ad images, a clock and date, and handles
 * messages from a slider layout. The ad list is a JSON array cached in SharedPreferences under
 * "_followad". loadAdList fetches a fresh list through Volley, stores it and rebuilds the pager.
 * setupAdPager, refreshInfoViews, onResume and the page listener each re-parse that cached string.
 * The static adUrl, adId and cpaPrice mirror the entry at currentPosition. They are used when
 * MSG_READ arrives to submit a reward, open the ad and finish. A Handler reposts clockRunnable
 * every second until onDestroy.
 */
package com.xy.profit.allian.ui.kits;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.lockscreen.LockScreenService;
import com.xy.profit.allian.lockscreen.SliderRelativeLayout;
import com.xy.profit.allian.lockscreen.VerticalViewPager;
import com.xy.profit.allian.ui.kits.account.LoginAty;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(11)
public class LockScreenActivity extends BaseFragmentActivity {
	private SliderRelativeLayout sliderLayout;
	private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
	/**
	 * Clock period in milliseconds. It is used for the first post in onCreate and for every
	 * repost.
	 */
	private int refreshInterval = 1000;

	Handler handler = new Handler();

	/**
	 * Codes handled by messageHandler. That handler is given to the slider layout in onCreate, and
	 * MSG_PAGE_SCROLL is posted by the pager listener.
	 */
	public static int MSG_UNLOCK = 1;
	public static int MSG_READ = 2;
	public static int MSG_PAGE_SCROLL = 3;
	/**
	 * Index of the ad page being shown. It is static and shared by the pager listener,
	 * refreshInfoViews, setupAdPager and onResume.
	 */
	public static int currentPosition;
	/**
	 * adUrl is reset to null in onCreate. While it is null, MSG_READ falls into the else branch
	 * and returns without finishing the activity.
	 */
	private static String adUrl;
	private static String adId;
	private static String cpaPrice;
	private static JSONObject adData;

	private void updateTime() {
		TextView textClock = (TextView) findViewById(R.id.tvTime);
		textClock.setText(DateUtils.formatTime(System.currentTimeMillis()));
	}

	Runnable clockRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Reposting before updateTime keeps the tick chain alive even when updating the
				// view throws.
				handler.postDelayed(this, refreshInterval);
				updateTime();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	AdPagerAdapter pagerAdapter = null;

	/**
	 * Sends the ad id and AppConfig.userId as query parameters with a POST. A "success" flag shows
	 * a confirmation toast, any other flag shows the server's "msg" text, and a network error
	 * shows a failure toast.
	 */
	private void submitReadAd(String id) {
		String urlString = "http://service.example/fishlock/index.php?r=webService/submitReadad";
		Uri uri = Uri.parse(urlString);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("readad_id", id);
		builder.appendQueryParameter("member_id", AppConfig.userId);

		JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
				Request.Method.POST, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("flag").equals("success")) {
								AppConfig.showActivityToast(
										LockScreenActivity.this, "加分成功");
							} else {
								String info = response.getString("msg");
								AppConfig.showActivityToast(
										LockScreenActivity.this, info);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig
								.showActivityToast(LockScreenActivity.this,
										"请求失败!");
					}
				});
		// 5000 ms timeout, one retry, backoff multiplier 1, so the retry also waits 5000 ms.
		jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		App.getInstance().addRequest(jsObjectRequest);
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_UNLOCK only logs and then reaches finish() below.
			if (MSG_UNLOCK == msg.what) {
				Log.i("LockScreenActivity", "解锁OK");
			} else if (MSG_READ == msg.what && adUrl != null) {
				Log.i("LockScreenActivity", "阅读OK");
				Intent intent = new Intent();
				try {
					// A reward request is sent only when the price parses to a value above zero. A
					// missing or non-numeric price throws, is caught, and the ad page still opens.
					double nCpa = Double.parseDouble(cpaPrice);
					if (nCpa > 0f) {
						submitReadAd(adId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(adUrl);
				intent.setData(content_url);
				startActivity(intent);
			} else {
				// MSG_PAGE_SCROLL and any unknown code, or MSG_READ before an ad URL is known,
				// return here without finishing.
				if (MSG_PAGE_SCROLL == msg.what) {
					refreshInfoViews();
				}
				return;
			}
			// Reached only by MSG_UNLOCK and by MSG_READ with a known ad URL.
			finish();
		}
	};

	/**
	 * Updates the time, date and weekday, then sets the arrows and coin label from the cached
	 * list. With three ads, position 0 shows only the bottom arrow, position 1 shows both, and
	 * position 2 shows only the top arrow. With a single ad, position 0 fails the first test
	 * (length is not above 1) and matches 0 == length - 1, so only the top arrow shows. An empty
	 * or unparsable cache throws inside the try, leaving the arrows and coin label untouched while
	 * the clock fields are still set.
	 */
	private void refreshInfoViews() {
		TextView textTime = (TextView) findViewById(R.id.tvTime);
		textTime.setText(DateUtils.formatTime(System.currentTimeMillis()));

		TextView textDate = (TextView) findViewById(R.id.tvDate);
		textDate.setText(DateUtils.getDate());

		TextView textWeek = (TextView) findViewById(R.id.tvWeek);
		textWeek.setText(DateUtils.getWeek());

		TextView textLeftCoin = (TextView) findViewById(R.id.tvLeftCoin);

		ImageView ivTopArrow = (ImageView) findViewById(R.id.ivTopArrow);
		ImageView ivBottomArrow = (ImageView) findViewById(R.id.ivBottomArrow);

		SharedPreferences preferences = getSharedPreferences(LoginAty.TAG, Context.MODE_PRIVATE);
		String strKey = "_followad";// 阅读广告
		String jsonString = preferences.getString(strKey, "");
		try {
			JSONArray jsonData = new JSONArray(jsonString);

			if (currentPosition == 0 && jsonData.length() > 1) {
				ivBottomArrow.setVisibility(View.VISIBLE);
				ivTopArrow.setVisibility(View.INVISIBLE);
			} else if (currentPosition == (jsonData.length() - 1)) {
				ivTopArrow.setVisibility(View.VISIBLE);
				ivBottomArrow.setVisibility(View.INVISIBLE);
			} else if (currentPosition < (jsonData.length() - 1)
					&& currentPosition > 0) {
				ivBottomArrow.setVisibility(View.VISIBLE);
				ivTopArrow.setVisibility(View.VISIBLE);
			} else {
				ivBottomArrow.setVisibility(View.INVISIBLE);
				ivTopArrow.setVisibility(View.INVISIBLE);
			}

			// Shows the price with a leading "+". The label is hidden when the price is zero or
			// negative.
			textLeftCoin.setText("+"
					+ jsonData.getJSONObject(currentPosition).getString(
							"cpa_price"));

			double nCpa = Double.parseDouble(jsonData
					.getJSONObject(currentPosition).getString("cpa_price"));
			if (nCpa > 0f) {
				textLeftCoin.setVisibility(View.VISIBLE);
			} else {
				textLeftCoin.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parses the cached list, records the fields of the ad at currentPosition, and builds a new
	 * adapter with one PlaceholderFragment per entry. If parsing fails, pagerAdapter keeps its
	 * previous value, which is null before the first successful build, and that value is still set
	 * on the pager.
	 */
	private void setupAdPager() {
		VerticalViewPager viewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);

		SharedPreferences preferences = getSharedPreferences(LoginAty.TAG, Context.MODE_PRIVATE);
		String strKey = "_followad";// 阅读广告
		String jsonString = preferences.getString(strKey, "");

		int pageCount = 0;

		try {
			JSONArray jsonData = new JSONArray(jsonString);
			pageCount = jsonData.length();
			adUrl = jsonData.getJSONObject(currentPosition).getString("adurl");
			adId = jsonData.getJSONObject(currentPosition).getString("id");
			cpaPrice = jsonData.getJSONObject(currentPosition).getString(
					"cpa_price");
			pagerAdapter = new AdPagerAdapter(getSupportFragmentManager(),
					pageCount);
			// The adapter's page count is the size of this fragment list, so every entry must be
			// added here.
			for (int i = 0; i < jsonData.length(); i++) {
				pagerAdapter.addFragment(new PlaceholderFragment(jsonData
						.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		viewPager.setAdapter(pagerAdapter);
		viewPager
				.setPageMargin(getResources().getDimensionPixelSize(
						R.dimen.pagemargin));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Every change of scroll state queues a MSG_PAGE_SCROLL 500 ms later, so the
				// arrows and coin label are redrawn after the page settles.
				messageHandler.sendEmptyMessageDelayed(MSG_PAGE_SCROLL, 500);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Re-reads the cache so the static ad fields follow the newly selected page. A
				// later MSG_READ then opens this page's ad.
				currentPosition = position;
				SharedPreferences preferences = getSharedPreferences(
						LoginAty.TAG, Context.MODE_PRIVATE);
				String strKey = "_followad";// 阅读广告
				String jsonString = preferences.getString(strKey, "");

				try {
					JSONArray jsonData = new JSONArray(jsonString);
					adUrl = jsonData.getJSONObject(currentPosition).getString(
							"adurl");
					adId = jsonData.getJSONObject(currentPosition).getString(
							"id");
					cpaPrice = jsonData.getJSONObject(currentPosition)
							.getString("cpa_price");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		viewPager.setPageMarginDrawable(new ColorDrawable(getResources()
				.getColor(android.R.color.holo_green_dark)));
		viewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
			private static final float MIN_SCALE = 1.02f;

			public void transformPage(View view, float position) {
				@SuppressWarnings("unused")
				int pageWidth = view.getWidth();
				@SuppressWarnings("unused")
				int pageHeight = view.getHeight();

				if (position < -1) { // [-Infinity,-1)
					return;
				} else if (position <= 1) { // [-1,1]
					float scaleFactor = Math.max(MIN_SCALE,
							1 - Math.abs(position));
				}
			}
		});

	}

	/**
	 * getCount and getItem both work from the fragments list filled by addFragment, so pages exist
	 * only for fragments added before the adapter is used.
	 */
	public class AdPagerAdapter extends FragmentStatePagerAdapter {

		public AdPagerAdapter(FragmentManager fragmentManager, int pageCount) {
			super(fragmentManager);
			this.pageCount = pageCount;
		}

		private List<Fragment> fragments = new ArrayList<Fragment>();

		public void addFragment(Fragment fragment) {
			this.fragments.add(fragment);
		}

		private int pageCount = 0;

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	/**
	 * The ad JSON travels as a string in the arguments, because the framework recreates fragments
	 * through the no-argument constructor and restores only their arguments.
	 */
	public static class PlaceholderFragment extends Fragment {
		private int pageIndex = 0;
		private JSONObject adJson;

		public PlaceholderFragment() {
		}

		public PlaceholderFragment(JSONObject jObject) {
			Bundle args = new Bundle();
			args.putString("adJson", jObject.toString());
			setArguments(args);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_lockscreen_layout, container, false);
			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.textview);

			try {
				adJson = new JSONObject(getArguments().getString("adJson"));
				// Loads the "adimage" URL into the page's image view. A thumbnail at one tenth of
				// the size is shown first.
				Glide.with(this)
						.load(adJson.getString("adimage")).thumbnail(0.1f)
						.into(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rootView;
		}
	}

	/**
	 * Fetches the ad list for AppConfig.userId. On a "success" flag it stores the "data" string in
	 * the cache, resets to the first page, and rebuilds the pager and info views. Any other flag
	 * changes nothing, and a network error shows a toast.
	 */
	private void loadAdList() {
		String urlString = "http://service.example/fishlock/index.php?r=webService/getReadad";
		Uri uri = Uri.parse(urlString);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);

		JsonObjectRequest jsObjectRequest = new JsonObjectRequest(
				Request.Method.POST, builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("flag").equals("success")) {
								SharedPreferences.Editor editor = getSharedPreferences(
										LoginAty.TAG, Context.MODE_PRIVATE).edit();
								String strKey = "_followad";

								editor.putString(strKey,
										response.getString("data"));
								// The list is written before setupAdPager and refreshInfoViews
								// read it back from the same preferences.
								editor.commit();
								currentPosition = 0;
								setupAdPager();
								refreshInfoViews();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppConfig
								.showActivityToast(LockScreenActivity.this,
										"请求失败!");
					}
				});
		jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		App.getInstance().addRequest(jsObjectRequest);

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("LockScreenActivity", "onCreate");
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lock_screen);

		sliderLayout = (SliderRelativeLayout) this
				.findViewById(R.id.sliderLayout);
		sliderLayout.setMainHandler(messageHandler);
		// Alpha 10 out of 255 leaves the slider background almost transparent.
		sliderLayout.getBackground().setAlpha(10);
		currentPosition = 0;
		adUrl = null;
		// The request is asynchronous. The two calls after it first show the list cached from an
		// earlier run, until the response rebuilds them.
		loadAdList();
		setupAdPager();
		refreshInfoViews();
		Intent i = new Intent(LockScreenActivity.this, LockScreenService.class);
		startService(i);
		// First clock tick one interval after creation. The runnable then reposts itself.
		handler.postDelayed(clockRunnable, refreshInterval);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable breaks the self-posting chain so the clock stops.
		handler.removeCallbacks(clockRunnable);
		super.onDestroy();
	}

	/**
	 * The back key is consumed so it cannot leave the lock screen. Other keys use the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ev) {
		if (ev.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			SharedPreferences preferences = getSharedPreferences(LoginAty.TAG,
					Context.MODE_PRIVATE);
			String strKey = "_followad";// 阅读广告
			String jsonString = preferences.getString(strKey, "");
			JSONArray jsonData = new JSONArray(jsonString);
			// Re-syncs currentPosition and the ad fields with the page the pager actually shows,
			// since the static fields may have been changed while the activity was paused.
			currentPosition = ((ViewPager) findViewById(R.id.verticalviewpager))
					.getCurrentItem();
			adUrl = jsonData.getJSONObject(currentPosition).getString("adurl");
			adId = jsonData.getJSONObject(currentPosition).getString("id");
			cpaPrice = jsonData.getJSONObject(currentPosition).getString(
					"cpa_price");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
