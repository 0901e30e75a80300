/*
 * Counts shares per channel per day and awards points through a server request while a channel is
 * under its daily limit. The records are a JSON array of {userid, type, date, count, typeindex}
 * objects. The array is saved in SharedPreferences and mirrored to a file on external storage, and
 * the file is read whenever the preference is empty. shareAndReward maps the SDK platform to a
 * channel, compares today's count with the limit, then calls addSharePoints and saveShareCount. A
 * record matches the current user only when AppConfig.userId equals its userid; a blank userId
 * matches every record.
 */
package com.xy.profit.allian.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xy.profit.allian.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareRewardUtils {

    /**
     * Constant names are stored as the "type" string of each record, so renaming a constant would
     * stop old records from matching.
     */
    public enum ShareChannel {
        NONE,
        WX_FRIEND,
        WX_CIRCLE,
        QZONE,  //qq空间
        QQ_FRIEND,

        SINA_WB,
    }

    /**
     * Adds up only the two WeChat channels; the other channels are not counted here.
     */
    public static int getTotalShareCount(Context context) {
        int count = 0;

        //微信的
        count += getShareCount(context, ShareChannel.WX_FRIEND);
        //微信圈的
        count += getShareCount(context, ShareChannel.WX_CIRCLE);

        return count;
    }

    /**
     * The first record that matches both user and channel decides the result: its count if its
     * date is today, otherwise 0. No match, no records, or unparsable JSON also give 0.
     */
    public static int getShareCount(Context context, ShareChannel shareChannel) {
        SharedPreferences preference = context.getSharedPreferences("ZQQ_SharedRecords", Context.MODE_PRIVATE);
        String recordString = preference.getString("sharedRecordInfo", "");
        if (StringUtils.isNullOrEmpty(recordString)) {
            recordString = ShareRewardUtils.loadRecords(context);
        }

        if (!StringUtils.isNullOrEmpty(recordString)) {
            try {
                JSONArray recordArray = new JSONArray(recordString);

                for (int i = 0; i < recordArray.length(); ++i) {
                    JSONObject recordObj = recordArray.getJSONObject(i);

                    String userId = recordObj.optString("userid");
                    // isNullOrEmpty treats null, "" and any case of "null" as blank, and a blank
                    // userId accepts every record.
                    if (StringUtils.isNullOrEmpty(AppConfig.userId) || AppConfig.userId.equals(userId)) {
                        String typeName = recordObj.optString("type");
                        String today = DateUtils.formatDate("yyyy-MM-dd");

                        // Compared case-insensitively with the constant's name, which is the form
                        // saveShareCount writes.
                        if (typeName.equalsIgnoreCase(shareChannel.toString())) {
                            if (today.equalsIgnoreCase(recordObj.optString("date"))) {
                                return recordObj.optInt("count");
                            } else {
                                return 0;
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * WeChat friend and moments allow one rewarded share a day; every other channel, including
     * NONE, allows five.
     */
    public static int getShareLimit(ShareChannel channel) {
        switch (channel) {
            case WX_FRIEND:
            case WX_CIRCLE:
                return 1;

            default:
                return 5;
        }
    }

    /**
     * Gives the typeindex written to new records: 1 to 5 in the order of the cases, and 0 for
     * NONE.
     */
    public static int getChannelIndex(ShareChannel channel) {
        switch (channel) {
            case WX_FRIEND:
                return 1;
            case WX_CIRCLE:
                return 2;
            case QZONE:
                return 3;
            case QQ_FRIEND:
                return 4;
            case SINA_WB:
                return 5;
            default:
                break;
        }
        return 0;
    }

    /**
     * Platforms without a case map to NONE, so they all share a single NONE counter.
     */
    public static ShareChannel toShareChannel(SHARE_MEDIA mediaName) {
        ShareChannel channel = ShareChannel.NONE;
        switch (mediaName) {
            case WEIXIN:
                channel = ShareChannel.WX_FRIEND;
                break;
            case WEIXIN_CIRCLE:
                channel = ShareChannel.WX_CIRCLE;
                break;
            case QZONE:
                channel = ShareChannel.QZONE;
                break;
            case QQ:
                channel = ShareChannel.QQ_FRIEND;
                break;
            case SINA:
                channel = ShareChannel.SINA_WB;
                break;
            default:
                break;
        }

        return channel;
    }

    /**
     * The new count is saved right away, without waiting for the points request, so a failed
     * request still uses up one of the day's shares.
     */
    public static void shareAndReward(final Context context, SHARE_MEDIA mediaName) {

        ShareRewardUtils.ShareChannel channel = toShareChannel(mediaName);

        int count = getShareCount(context, channel);
        if (count < getShareLimit(channel)) {
            addSharePoints(context, 100);

            ++count;
            saveShareCount(context, channel, count);
        } else {
            Toast.makeText(context, "分享次数达到限额，请明天继续分享领取积分！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the first record matching this user and channel with a fresh one that carries
     * today's date, the given count and the old typeindex, or appends a new record if none
     * matches. The result goes to the preference first and then to the file.
     */
    public static void saveShareCount(Context context,
                                      ShareChannel shareChannel, int count) {
        SharedPreferences preference = context.getSharedPreferences("ZQQ_SharedRecords", Context.MODE_PRIVATE);
        String recordString = preference.getString("sharedRecordInfo", "");

        if (StringUtils.isNullOrEmpty(recordString)) {
            recordString = ShareRewardUtils.loadRecords(context);
        }

        JSONObject newRecord = null;
        JSONArray recordArray = null;
        int index = -1;
        try {
            String today = DateUtils.formatDate("yyyy-MM-dd");
            if (!StringUtils.isNullOrEmpty(recordString)) {
                recordArray = new JSONArray(recordString);

                for (int i = 0; i < recordArray.length(); ++i) {
                    JSONObject recordObj = recordArray.getJSONObject(i);

                    String userId = recordObj.optString("userid");
                    if (StringUtils.isNullOrEmpty(AppConfig.userId) || AppConfig.userId.equals(userId)) {
                        String typeName = recordObj.optString("type");
                        if (typeName.equalsIgnoreCase(shareChannel.toString())) {
                            newRecord = new JSONObject();
                            newRecord.put("userid", AppConfig.userId);
                            // The enum is serialized through its toString, which gives the
                            // constant name that getShareCount compares against.
                            newRecord.put("type", shareChannel);
                            newRecord.put("date", today);
                            newRecord.put("count", count);
                            newRecord.put("typeindex", recordObj.opt("typeindex"));
                            index = i;
                            break;
                        }
                    }
                }
            } else {
                recordArray = new JSONArray();
            }

            // When index is still -1, no record matched, so a new record is appended with the
            // channel's own typeindex.
            if (newRecord == null && index < 0) {
                newRecord = new JSONObject();
                newRecord.put("userid", AppConfig.userId);
                newRecord.put("type", shareChannel);
                newRecord.put("date", today);
                newRecord.put("count", count);
                newRecord.put("typeindex", getChannelIndex(shareChannel));

                recordArray.put(newRecord);
            } else {
                // Removing and re-adding moves the updated record to the end of the array.
                recordArray.remove(index);
                recordArray.put(newRecord);
            }

            // commit writes synchronously, so the preference is updated before the file mirror is
            // written.
            preference.edit().putString("sharedRecordInfo", recordArray.toString()).commit();
            ShareRewardUtils.saveRecords(context, recordArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * createFile makes sure the directory and file exist and returns the file's absolute path;
     * removing the file name leaves the directory path that writeFile expects. Writing with
     * isAppend false overwrites the whole file.
     */
    public static void saveRecords(Context context, String record) {
        String strFilePath = FileUtils.createFile("/xy/zqq/share", "sharedrecords");
        strFilePath = strFilePath.replace("sharedrecords", "");
        FileUtils.writeFile(strFilePath, "sharedrecords",  record.getBytes(), false);
    }

    /**
     * Creates the file if it is missing, so a first call returns "" from the new empty file; an
     * unreadable file gives null.
     */
    public static String loadRecords(Context context) {
        String strFilePath = FileUtils.createFile("/xy/zqq/share", "sharedrecords");
        return FileUtils.readFileText(strFilePath);
    }

    /**
     * Sends userid and points as query parameters of a POST with no body. A "message" of "success"
     * shows the reward toast; any other message, or a missing key, shows nothing. A network or
     * server error shows the failure toast. Both toasts need context to be an Activity.
     */
    public static void addSharePoints(final Context context,
                                      int sharePoints) {
        Uri uri = Uri.parse("http://points.example/fishlock/index.php?r=webService/PointApiAddFenXiangJiFen");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("userid", AppConfig.userId);
        builder.appendQueryParameter("points", String.valueOf(sharePoints));

        JsonObjectRequest shareRequest = new JsonObjectRequest(
                Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String message = response.getString("message");
                            if (message.equals("success")) {
                                AppConfig.showContextToast(context,
                                        "加100金币!");
                            } else {
                                message = response.getString("message");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.showContextToast(context,
                        "分享积分增加失败!");
            }
        });
        // Five-second timeout with zero retries, so the request is sent only once.
        shareRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));// 加分请求不重发
        // Queued on the request queue held by the App singleton.
        App.getInstance().addRequest(shareRequest);
    }
}
