/*
 * Builds the invite screen: it fetches the member's invite statistics and friend list, shows the
 * invite code with a copy button, and offers sharing through a social share panel and a QR code
 * with a centred logo. onCreateView inflates the layout, wires the friend strip to the shared
 * friends list and starts both requests. Their responses either bind statistics and listeners or
 * refill the list. The share link is generated on demand and kept in AppConfig's static fields, so
 * whether it exists decides both the button label and whether a tap generates or shares.
 */
package com.xy.profit.allian.ui.kits.invite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.horizontiallistview.HorizontalListAdapter;
import com.xy.profit.allian.ui.horizontiallistview.HorizontalListView;
import com.xy.profit.allian.ui.kits.friend.AllFriendAty;
import com.xy.profit.allian.ui.risenumberview.RiseNumberTextView;
import com.xy.profit.allian.ui.widget.BigQrcodeDialog;
import com.xy.profit.allian.utils.AppConfig;
import com.xy.profit.allian.utils.ShareRewardUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendFragment extends Fragment {

	/**
	 * Captured in onCreateView and used for toasts, dialogs and intents; it stays null until then.
	 */
	private Activity activity;
	/**
	 * Assigned only when invite info binds successfully; the share-link request callbacks rewrite
	 * its label.
	 */
	private Button shareButton;
	private TextView noFriendsNote;
	private HorizontalListAdapter friendAdapter;
	private HorizontalListView friendList;
	/**
	 * Shared by reference with friendAdapter, so parseFriends changes it in place rather than
	 * replacing it.
	 */
	private ArrayList<HashMap<String, String>> friends = new ArrayList<HashMap<String, String>>();
	private ProgressDialog progressDialog;

	/**
	 * Draws the QR bitmap onto a new ARGB canvas, then draws the logo under a scale taken about
	 * the canvas centre, so the logo stays centred after shrinking.
	 */
	private Bitmap overlayLogo(Bitmap qrcode, Bitmap logo) {

		int scale = 5;
		int qrcodeW = qrcode.getWidth();
		int qrcodeH = qrcode.getHeight();
		int logoW = logo.getWidth();
		int logoH = logo.getHeight();

		Bitmap merged = Bitmap.createBitmap(qrcodeW, qrcodeH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(merged);
		canvas.drawBitmap(qrcode, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);

		// shrink the logo until it fits into a fifth of the code
		float s = 1;
		// The divisor doubles until the logo fits within a fifth of the code in both dimensions.
		// Example: a 600x600 code allows 120 px; a 400x300 logo tries 400, then 200, then 100 by
		// 75, and stops at 4, so s becomes 0.25.
		while (logoW / s > qrcodeW / scale || logoH / s > qrcodeH / scale) {
			s = s * 2;
		}
		s = 1 / s;

		// Scaling about the centre lets the logo be drawn at its unscaled centred offset. In the
		// example above it is drawn at (100, 150), which maps to (250, 262.5) and spans to (350,
		// 337.5), centred in the 600 px code.
		canvas.scale(s, s, qrcodeW / 2, qrcodeH / 2);
		canvas.drawBitmap(logo, (qrcodeW - logoW) / 2, (qrcodeH - logoH) / 2, null);
		// Undoes the scale saved above.
		canvas.restore();

		return merged;
	}

	/**
	 * Encodes the text as a QR matrix at the requested pixel size; returns null when encoding
	 * throws.
	 */
	private Bitmap createQrCode(String url, int width, int height) {
		QRCodeWriter writer = new QRCodeWriter();
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H is the highest QR error correction level, which lets the code still scan while
		// the logo covers its centre.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		try {
			BitMatrix bm = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row at y * width + x. Set modules become 0, which
					// the alpha-less RGB_565 bitmap shows as black, and the others become opaque
					// white.
					if (bm.get(x, y)) {
						pixels[y * width + x] = 0;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * onStart opens the progress dialog and every other callback closes it. Only a successful
	 * share triggers the reward call for the chosen platform.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			SocializeUtils.safeShowDialog(progressDialog);
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(activity, "分享成功了", Toast.LENGTH_LONG).show();
			SocializeUtils.safeCloseDialog(progressDialog);
			ShareRewardUtils.shareAndReward(getActivity(), platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			SocializeUtils.safeCloseDialog(progressDialog);
			Toast.makeText(activity, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(progressDialog);
			Toast.makeText(activity, "分享取消了", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Posts the member id in the query string. Only a "flag" of "success" reaches parseFriends,
	 * which uses friendAdapter, so setupFriendList must already have run.
	 */
	private void loadFriends() {
		Uri.Builder builder = Uri.parse("http://api.example/app/index.php?r=webService/getFriends").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);

		JsonObjectRequest postRequest = new JsonObjectRequest(Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String status = response.getString("flag");
					if (status.equals("success")) {
						parseFriends(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppConfig.showActivityToast(activity, "获取好友信息失败!");
			}
		});

		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		App.getInstance().addRequest(postRequest);
	}

	/**
	 * The root view is carried into the callback so bindInviteInfo can look up its widgets once
	 * the data arrives.
	 */
	private void loadInviteInfo(final View v) {
		Uri.Builder builder = Uri.parse("http://api.example/app/index.php?r=webService/getInfo").buildUpon();
		builder.appendQueryParameter("format", "json");
		builder.appendQueryParameter("nojsoncallback", "1");
		builder.appendQueryParameter("member_id", AppConfig.userId);

		JsonObjectRequest postRequest = new JsonObjectRequest(Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String status = response.getString("flag");
					if (status.equals("success")) {
						JSONObject data = response.getJSONObject("data");
						bindInviteInfo(v, data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AppConfig.showActivityToast(activity, "请求失败!");
			}
		});

		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		App.getInstance().addRequest(postRequest);
	}

	/**
	 * Everything runs in one try block. A missing key or a non-numeric reward stops binding at
	 * that point and leaves the later listeners, such as share and QR, unattached.
	 */
	private void bindInviteInfo(final View v, final JSONObject info) {
		try {
			TextView tvOneFriend = (TextView) v.findViewById(R.id.tvOneFriendCount);
			TextView tvTwoFriend = (TextView) v.findViewById(R.id.tvTwoFriendCount);
			TextView tvOneReward = (TextView) v.findViewById(R.id.tvOneReward);
			TextView tvTwoReward = (TextView) v.findViewById(R.id.tvTwoReward);
			final TextView allReward = (TextView) v.findViewById(R.id.tvAllInviteReward);
			final ImageButton inviteCodeBtn = (ImageButton) v.findViewById(R.id.inviteCodeBtn);

			tvOneFriend.setText(info.getString("invitation_one_count"));
			tvTwoFriend.setText(info.getString("invitation_two_count"));
			tvOneReward.setText(info.getString("invitation_one_reward"));
			tvTwoReward.setText(info.getString("invitation_two_reward"));
			final RiseNumberTextView my_bal_money = (RiseNumberTextView) v.findViewById(R.id.my_bal_money);
			// Rewards arrive as strings and are summed as doubles. The pattern "######0.0000"
			// keeps at least one integer digit and exactly four decimals, so 1.5 and 0.25 show as
			// 1.7500.
			double oneReward = Double.parseDouble(info.getString("invitation_one_reward"));
			double twoReward = Double.parseDouble(info.getString("invitation_two_reward"));
			DecimalFormat df = new DecimalFormat("######0.0000");

			allReward.setText(df.format(oneReward + twoReward));

			TextView inviteCodeTv = (TextView) v.findViewById(R.id.inviteCodeBtn2);
			inviteCodeTv.setText(info.getString("id")); // 设置邀请码

			inviteCodeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					try {
						// The same "id" value shown as the invite code above is read again from
						// the captured JSON on each tap.
						cmb.setText(info.getString("id")); // copy invite code
						AppConfig.showActivityToast(activity, "邀请码已复制");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			TextView moreFirendsTv = (TextView) v.findViewById(R.id.tvMoreFriend);
			moreFirendsTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(activity, AllFriendAty.class);
					startActivity(intent);
				}
			});

			shareButton = (Button) v.findViewById(R.id.copyShareLinkBtn);
			// A null or empty landing URL means no link has been generated yet, so the label
			// offers generation; otherwise it offers sharing.
			shareButton.setText((AppConfig.shareLandingUrl == null || AppConfig.shareLandingUrl.equals("")) ? "生成分享链接" : "点击分享");
			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					try {
						// A tap without a stored link only requests one and changes the label.
						// Once saveShareLink has stored a URL, a tap opens a panel limited to the
						// two WeChat targets.
						if (AppConfig.shareLandingUrl == null || AppConfig.shareLandingUrl.equals("")) {
							shareButton.setText("正在生成邀请链接");
							requestShareLink();
						} else {
							UMImage image = new UMImage(getActivity(), R.drawable.ico_zzq_share);
							UMWeb web = new UMWeb(AppConfig.shareLandingUrl);
							web.setTitle("我有好多朋友都在这里赚钱邀请你一起来！首次进入送2元！");
							web.setThumb(image);
							web.setDescription("邀请好友得大礼包！");
							new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).withText("hello").setCallback(shareListener).open();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btnOk = (Button) v.findViewById(R.id.okBtn);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {
					UMImage image = new UMImage(activity, R.drawable.ic_launcher);
					UMWeb web = new UMWeb("http://share.example/invite.html");
					web.setTitle("送你第二份收入，躺着年赚10万+");
					web.setThumb(image);
					web.setDescription("第二职业   最强模式");
					new ShareAction(activity).withMedia(web).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).open();
				}
			});

			ImageView ivCode = (ImageView) v.findViewById(R.id.ivCode);
			ivCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 生成
					String url = "http://share.example/invite.html";
					// The code is square, sized to the design width minus 60; a design width of
					// 720 gives a 660 by 660 code.
					int codeSize = AppConfig.designWidth - 60;
					Bitmap qrcode = createQrCode(url, codeSize, codeSize);
					Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_qrcode_tip);

					// The logo is shrunk by a power-of-two divisor until it fits within a fifth of
					// the code's width and height.
					qrcode = overlayLogo(qrcode, logo);
					new BigQrcodeDialog.Builder(activity).setQrcode(qrcode).create().show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The adapter receives the list by reference; tapping an item only records it as selected and
	 * redraws.
	 */
	private void setupFriendList(final ArrayList<HashMap<String, String>> friends) {
		friendAdapter = new HorizontalListAdapter(activity, friends);
		friendList.setAdapter(friendAdapter);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				friendAdapter.setSelectedPosition(position);
				friendAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Clears the list first, so a reload replaces the entries instead of appending. If any element
	 * lacks id, nickname or portrait, getString throws after the clear, and the notify and
	 * visibility toggle below are skipped.
	 */
	private void parseFriends(final JSONObject response) throws JSONException {
		JSONArray jsonArray = response.getJSONArray("data");
		friends.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			HashMap<String, String> friend = new HashMap<String, String>();
			friend.put("id", jsonArray.getJSONObject(i).getString("id"));
			friend.put("nickname", jsonArray.getJSONObject(i).getString("nickname"));
			friend.put("portrait", jsonArray.getJSONObject(i).getString("portrait"));
			friends.add(friend);
		}
		friendAdapter.notifyDataSetChanged();
		// An empty result hides the strip and shows the no-friends note, matching the initial
		// state set in onCreateView.
		if (friends.size() == 0) {
			friendList.setVisibility(View.GONE);
			noFriendsNote.setVisibility(View.VISIBLE);
		} else {
			friendList.setVisibility(View.VISIBLE);
			noFriendsNote.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends format, channel and parent id as a JSON body. Both outcomes recompute the button label
	 * from AppConfig.shareLandingUrl, so a failed attempt puts the label back to the generate
	 * state.
	 */
	private void requestShareLink() {
		try {
			JSONObject params = new JSONObject();
			params.put("format", "json");
			params.put("channel", AppConfig.channelId);
			params.put("parent", AppConfig.userId);

			JsonObjectRequest postRequest = new JsonObjectRequest(Method.POST, "http://links.example/MakeApp/api/2", params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(final JSONObject response) {
					try {
						Log.e("test", "bbbbccccddd:" + response.toString());
						saveShareLink(response);
						shareButton.setText((AppConfig.shareLandingUrl == null || AppConfig.shareLandingUrl.equals("")) ? "生成分享链接" : "点击分享");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(final VolleyError error) {
					AppConfig.showActivityToast(activity, "分享链接生成失败!");
					shareButton.setText((AppConfig.shareLandingUrl == null || AppConfig.shareLandingUrl.equals("")) ? "生成分享链接" : "点击分享");
				}
			});

			postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
			App.getInstance().addRequest(postRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void saveShareLink(final JSONObject response) {
		// optInt yields 0 for an absent key, so only a non-zero status or result takes the failure
		// branch. A zero pair stores both URLs in AppConfig statics for the whole app; otherwise
		// the landing URL is cleared and a retry toast is shown.
		int status = response.optInt("status");
		int result = response.optInt("result");

		if (status == 0 && result == 0) {
			String landingUrl = response.optString("landingurl");
			String url = response.optString("url");

			AppConfig.shareLandingUrl = landingUrl;
			AppConfig.shareUrl = url;
		} else {
			AppConfig.shareLandingUrl = null;
			AppConfig.showActivityToast(activity, "请求失败,请重新发起请求");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The activity and progress dialog must be set before any request or listener runs,
		// because the callbacks use them.
		activity = getActivity();
		progressDialog = new ProgressDialog(activity);

		View rootView = inflater.inflate(R.layout.invite_fragment_invite, container, false);
		friendList = (HorizontalListView) rootView.findViewById(R.id.horizonlistview);
		noFriendsNote = (TextView) rootView.findViewById(R.id.tvNoFriendsNotes);

		TextView rulesTv = (TextView) rootView.findViewById(R.id.tv_invide_friends_rules);
		rulesTv.setText(Html.fromHtml(getString(R.string.invite_friend_rules_html)));
		loadInviteInfo(rootView);
		// friends is an instance field, so a view recreated on the same fragment starts from any
		// entries loaded earlier.
		if (friends.size() == 0) {
			friendList.setVisibility(View.GONE);
			noFriendsNote.setVisibility(View.VISIBLE);
		} else {
			friendList.setVisibility(View.VISIBLE);
			noFriendsNote.setVisibility(View.GONE);
		}

		// setupFriendList comes before loadFriends because parseFriends notifies friendAdapter.
		setupFriendList(friends);
		loadFriends();

		return rootView;
	}
}
