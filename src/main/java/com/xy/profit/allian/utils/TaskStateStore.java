/*
 * Keeps per-user task and reward state as JSON arrays, storing each array in the private
 * SharedPreferences file "ZQQ_CommonFile" and under the same key in a shared JSON file at
 * "/xy/zqq/common/commonfile" that FileUtils handles. Each reader checks the preference first and
 * calls readCommonFileField only when the preference is empty. It then scans the array for the
 * first entry whose "userid" equals AppConfig.userId as it stands at call time. Each JSON saver
 * rebuilds the array with that user's entry replaced or updated, commits it to preferences, then
 * passes the same array to writeCommonFileField. The first-download flag is kept apart, as a plain
 * string in its own preferences file.
 */
package com.xy.profit.allian.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务状态
 */
public class TaskStateStore {

    /**
     * 获取最新奖励的金额
     *
     * @param context
     */
    public static String getLatestRewardsMoney(Context context) {
        // The empty-string default means nothing is stored in preferences, which is what triggers
        // the shared-file fallback below.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String latestRewardsInfo = sharedPreferences.getString("latestRewardsInfo", "");
        if (StringUtils.isNullOrEmpty(latestRewardsInfo)) {
            // 1. 从公共文件夹读取，最近我的最新奖励
            latestRewardsInfo = TaskStateStore.readCommonFileField(context, "latestRewardsInfo");
        }
        try {
            if (!StringUtils.isNullOrEmpty(latestRewardsInfo)) {
                // Entries are shaped as saveLatestRewardsInfo writes them: one object per user
                // with "name", "money", "datetime" and "userid".
                JSONArray latestRewardsInfoArray = new JSONArray(latestRewardsInfo);
                for (int i = 0; i < latestRewardsInfoArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = latestRewardsInfoArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    String name = oneUserTaskStatusObj.optString("name");
                    // An entry counts only if its userid matches the current user and its name is
                    // the exact tag "latestRewarsInfo" that saveLatestRewardsInfo writes. The
                    // first match wins, and optString yields "" for a missing key, so name is
                    // never null here.
                    if (!StringUtils.isNullOrEmpty(userId)
                            && userId.equals(AppConfig.userId)
                            && name.equalsIgnoreCase("latestRewarsInfo")) {
                        return oneUserTaskStatusObj.optString("money");
                    }
                }
            }
        }catch (JSONException e) {
            // A malformed array is only logged, and the method falls through to return null.
            e.printStackTrace();
        }
        // Null covers three cases: nothing stored in either place, no entry for the current user,
        // or unparsable JSON.
        return null;
    }

    /**
     * 是否是第一次下载
     *
     * @param context
     * @return
     */
    public static boolean isFirstDownload(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("first_download", Context.MODE_PRIVATE);
        // The "0" default stands for a flag that was never saved, so a fresh install reports true.
        // After saveFirstDownloadStatus(context, 1), the stored "1" parses to 1 and the method
        // returns false; only the value 0 counts as first.
        String rewardState = sharedPreferences.getString("first_download_status", "0");
        int rewardsFlag = Integer.valueOf(rewardState);
        if ( rewardsFlag == 0) {
            return true;
        }
        return false;
    }

    /**
     * 保存是否是第一次下载
     *
     * @param context
     */
    public static void saveFirstDownloadStatus(Context context, int isFirstDownload){
        SharedPreferences sharedPreferences = context.getSharedPreferences("first_download", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The int is stored as its decimal string, which isFirstDownload parses back with
        // Integer.valueOf.
        editor.putString("first_download_status", String.valueOf(isFirstDownload));
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    /**
     * 保存最新奖励的金额
     *
     * @param context
     * @param latestRewardsMoney
     */
    public static void saveLatestRewardsInfo(Context context, String latestRewardsMoney) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String latestRewardsInfo = sharedPreferences.getString("latestRewardsInfo", "");

        // Records that the array came from the shared file rather than preferences. In that case
        // the early return below is skipped, so the preference copy gets written even when the
        // amount has not changed.
        boolean readCommonFileField = false;
        if (StringUtils.isNullOrEmpty(latestRewardsInfo)) {
            // 1. 从公共文件夹读取，最近我的最新奖励
            latestRewardsInfo = TaskStateStore.readCommonFileField(context, "latestRewardsInfo");
            readCommonFileField = true;
        }
        try {
            if (!StringUtils.isNullOrEmpty(latestRewardsInfo)) {
                JSONArray latestRewardsInfoArray = new JSONArray(latestRewardsInfo);
                // 1. 查看是否存在
                int latestRewardsIndex = -1;
                for (int i = 0; i < latestRewardsInfoArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = latestRewardsInfoArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    // Only the first entry carrying the current user's id is located.
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        latestRewardsIndex = i;
                        String money = oneUserTaskStatusObj.optString("money");
                        // When the array came from preferences and the stored amount equals the
                        // new one (ignoring case), neither copy is touched and the old datetime
                        // stays. For example, stored "0.30" with "0.30" passed returns here, while
                        // "0.50" passed falls through and rewrites.
                        if (money.equalsIgnoreCase(latestRewardsMoney) && !readCommonFileField) {
                            return;
                        }
                        // Stopping at the first match means any later entries for the same user
                        // stay in the array.
                        break;
                    }
                }

                // The current user's entry is removed and a new one appended, so it moves to the
                // end while other users' entries keep their order.
                if (latestRewardsIndex >= 0) {
                    latestRewardsInfoArray.remove(latestRewardsIndex);
                }

                JSONObject latestRewardsObj = new JSONObject();
                // datetime records when the save happened; getLatestRewardsMoney reads only
                // "money".
                String currentDate = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss");
                latestRewardsObj.put("name", "latestRewarsInfo");
                latestRewardsObj.put("money", latestRewardsMoney);
                latestRewardsObj.put("datetime", currentDate);
                latestRewardsObj.put("userid", AppConfig.userId);
                latestRewardsInfoArray.put(latestRewardsObj);

                // Preferences are committed first, and the identical array then goes into the
                // shared file under the same key.
                sharedPreferences.edit().putString("latestRewardsInfo", latestRewardsInfoArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "latestRewardsInfo", latestRewardsInfoArray);
            } else {
                // This branch runs when neither preferences nor the shared file hold data, and it
                // starts a one-element array for the current user.
                JSONArray latestRewardsInfoArray = new JSONArray();
                JSONObject latestRewardsObj = new JSONObject();
                String currentDate = DateUtils.formatDate("yyyy-MM-dd HH:mm:ss");
                latestRewardsObj.put("name", "latestRewarsInfo");
                latestRewardsObj.put("money", latestRewardsMoney);
                latestRewardsObj.put("datetime", currentDate);
                latestRewardsObj.put("userid", AppConfig.userId);
                latestRewardsInfoArray.put(latestRewardsObj);
                sharedPreferences.edit().putString("latestRewardsInfo", latestRewardsInfoArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "latestRewardsInfo", latestRewardsInfoArray);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存新手任务详情状态
     *
     * @param context
     * @param name
     * @param state
     */
    public static void saveNewbieTaskDetailState(Context context, String name, String state) {
        // Task details live under "newbieTaskDetailsStateInfo", separate from the
        // "newbieTaskStateInfo" used by saveNewbieTaskState. Each user object there holds "userid"
        // and a "newbieTaskDetailStateInfo" array of {name, state} pairs.
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String newbieTaskStatus = sharedPreferences.getString("newbieTaskDetailsStateInfo", "");
        if (StringUtils.isNullOrEmpty(newbieTaskStatus)) {
            // 1. 从公共文件夹读取，新手任务详细状态
            newbieTaskStatus = TaskStateStore.readCommonFileField(context, "newbieTaskDetailsStateInfo");
        }
        try {
            if (!StringUtils.isNullOrEmpty(newbieTaskStatus)) {
                JSONArray newbieTaskStatusArray = new JSONArray(newbieTaskStatus);
                // 1. 查看是否存在
                int newbieTaskStatusIndex = -1;
                for (int i = 0; i < newbieTaskStatusArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = newbieTaskStatusArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    // Only the first entry for the current user is used; the loop stops there.
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        newbieTaskStatusIndex = i;
                        break;
                    }
                }
                if (newbieTaskStatusIndex >= 0) {
                    // 说明有该用户
                    JSONObject userStateObj = newbieTaskStatusArray.getJSONObject(newbieTaskStatusIndex);
                    // optJSONArray returns null when the key is missing or its value is not an
                    // array, which leads to the else branch that creates a fresh details array.
                    JSONArray userNewbieTaskDetails = userStateObj.optJSONArray("newbieTaskDetailStateInfo");
                    if (userNewbieTaskDetails != null) {
                        boolean flag = false;
                        for (int i = 0; i < userNewbieTaskDetails.length(); i ++) {
                            JSONObject userNewbieTaskObj = userNewbieTaskDetails.getJSONObject(i);
                            String taskName = userNewbieTaskObj.optString("name");
                            // Task names match case-insensitively and only the state is
                            // overwritten. For example, saving ("signIn", "1") over a stored
                            // {"name":"SignIn","state":"0"} leaves name "SignIn" and sets state
                            // "1".
                            if (!StringUtils.isNullOrEmpty(taskName) && taskName.equalsIgnoreCase(name)) {
                                flag = true;
                                userNewbieTaskObj.put("state", state);
                                break;
                            }
                        }
                        // No entry with that name was found, so a new {name, state} pair is
                        // appended to the end of the user's details array.
                        if (!flag) {
                            JSONObject userNewbieTaskObj = new JSONObject();
                            userNewbieTaskObj.put("name", name);
                            userNewbieTaskObj.put("state", state);
                            userNewbieTaskDetails.put(userNewbieTaskObj);
                        }
                    } else {
                        JSONArray newbieTaskDetailsStateArray = new JSONArray();
                        // 1.5 未保存过新手任务详情
                        JSONObject userNewbieTaskObj = new JSONObject();
                        userNewbieTaskObj.put("name", name);
                        userNewbieTaskObj.put("state", state);
                        newbieTaskDetailsStateArray.put(userNewbieTaskObj);
                        userStateObj.put("newbieTaskDetailStateInfo", newbieTaskDetailsStateArray);
                    }
                } else {
                    // 1.6 未保存过该用户，第一次保存
                    JSONObject userStateObj = new JSONObject();
                    userStateObj.put("userid", AppConfig.userId);
                    JSONArray newbieTaskDetailsStateArray = new JSONArray();
                    // 1.7 新手任务详情
                    JSONObject userNewbieTaskObj = new JSONObject();
                    userNewbieTaskObj.put("name", name);
                    userNewbieTaskObj.put("state", state);
                    newbieTaskDetailsStateArray.put(userNewbieTaskObj);
                    userStateObj.put("newbieTaskDetailStateInfo", newbieTaskDetailsStateArray);
                    newbieTaskStatusArray.put(userStateObj);
                }
                // The edits above changed objects reached through newbieTaskStatusArray, so
                // serializing that outer array captures them before it is committed and mirrored.
                sharedPreferences.edit().putString("newbieTaskDetailsStateInfo", newbieTaskStatusArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "newbieTaskDetailsStateInfo", newbieTaskStatusArray);
            } else {
                // 说明还没保存过，第一次保存
                JSONArray newbieTaskStatusFieldValueArray = new JSONArray();
                JSONObject newbieTaskStatusFieldValueObject = new JSONObject();
                newbieTaskStatusFieldValueObject.put("userid", AppConfig.userId);

                JSONArray newbieTaskDetailsStateArray = new JSONArray();
                // 1.7 新手任务详情
                JSONObject userNewbieTaskObj = new JSONObject();
                userNewbieTaskObj.put("name", name);
                userNewbieTaskObj.put("state", state);
                newbieTaskDetailsStateArray.put(userNewbieTaskObj);

                newbieTaskStatusFieldValueObject.put("newbieTaskDetailStateInfo", newbieTaskDetailsStateArray);
                newbieTaskStatusFieldValueArray.put(newbieTaskStatusFieldValueObject);
                sharedPreferences.edit().putString("newbieTaskDetailsStateInfo", newbieTaskStatusFieldValueArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "newbieTaskDetailsStateInfo", newbieTaskStatusFieldValueArray);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取公共文件夹的某个字段的值
     *
     * @param context
     */
    public static String readCommonFileField(Context context, String fieldName){
        // 1. 从公共文件夹里读取该字段
        String filePath = FileUtils.createFile("/xy/zqq/common", "commonfile");
        // The shared file holds a single JSON object with one key per store, such as
        // "latestRewardsInfo" or "dailyTaskRewardsInfo", and each key maps to an array.
        String content = FileUtils.readFileText(filePath);
        if (!StringUtils.isNullOrEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray commonFieldArray = null;
                // A missing key leaves the array null. A key whose value is not an array makes
                // getJSONArray throw; that is caught below, so the method also returns null.
                if (jsonObject.has(fieldName)) {
                    commonFieldArray = jsonObject.getJSONArray(fieldName);
                }
                if (commonFieldArray != null) {
                    // The array is returned as a string so that callers parse it with the same
                    // code they use for the preference value.
                    return commonFieldArray.toString();
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 写入公共文件夹
     *
     * @param context
     * @param key
     */
    public static void writeCommonFileField(Context context, String key, JSONArray value){
        // This is a read-modify-write of the whole file: one key is replaced and the full object
        // is written back, so keys owned by other stores keep their values.
        String filePath = FileUtils.createFile("/xy/zqq/common", "commonfile");
        String content = FileUtils.readFileText(filePath);
        try {
            if (!StringUtils.isNullOrEmpty(content)) {
                JSONObject userObj = new JSONObject(content);
                // Any previous value for the key is dropped before the new array is put in its
                // place.
                if (userObj.has(key)) {
                    userObj.remove(key);
                }
                userObj.put(key, value);
                content = userObj.toString();
            } else {
                JSONObject userObj = new JSONObject();
                userObj.put(key, value);
                content = userObj.toString();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The directory is derived by stripping the file name, e.g. ".../xy/zqq/common/commonfile"
        // becomes ".../xy/zqq/common/". writeFile then receives the directory and the name
        // separately.
        String path = filePath.replace("commonfile", "");
        FileUtils.writeFile(path, "commonfile", content.getBytes(), false);
    }

    /**
     * 比较任务领取奖励的日期, 当前任务奖励的领取状态
     *
     * @param context
     */
    public static String getDailyTaskRewardsState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String dailyTaskRewardsState = sharedPreferences.getString("dailyTaskRewardsInfo", "");
        if (StringUtils.isNullOrEmpty(dailyTaskRewardsState)) {
            // 1. 从公共文件夹里读取每日任务领取状态
            dailyTaskRewardsState = TaskStateStore.readCommonFileField(context, "dailyTaskRewardsInfo");
        }
        try {
            if (!StringUtils.isNullOrEmpty(dailyTaskRewardsState)) {
                // Entries are shaped as saveDailyTaskRewardsState writes them: {rewardsState,
                // date, userid}.
                JSONArray dailyTaskRewardsArray = new JSONArray(dailyTaskRewardsState);
                // 1. 查看是否存在
                for (int i = 0; i < dailyTaskRewardsArray.length(); i ++) {
                    JSONObject oneUserTaskRewardsObj = dailyTaskRewardsArray.getJSONObject(i);
                    String userId = oneUserTaskRewardsObj.optString("userid");
                    String date = oneUserTaskRewardsObj.optString("date");
                    // today uses the same "yyyy-MM-dd" pattern as the saved date, so a plain
                    // string comparison decides whether the entry is from today.
                    String today = DateUtils.formatDate("yyyy-MM-dd");
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        // A stored state counts only on the day it was saved. Saved one day and
                        // read the next, it yields null, so each day starts with no reward state.
                        if (today.equalsIgnoreCase(date)) {
                            return oneUserTaskRewardsObj.optString("rewardsState");
                        }
                        // The first entry for the user decides the result; a stale date returns
                        // null without checking later entries.
                        return null;
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存任务奖励
     *
     * @param context
     * @param rewardsState
     */
    public static void saveDailyTaskRewardsState(Context context, String rewardsState) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String dailyTaskRewardStatus = sharedPreferences.getString("dailyTaskRewardsInfo", "");

        // The preference copy wins when present, and the shared file is consulted only as a
        // fallback.
        if (StringUtils.isNullOrEmpty(dailyTaskRewardStatus)) {
            // 1. 从公共文件夹读取，每日任务领取状态
            dailyTaskRewardStatus = TaskStateStore.readCommonFileField(context, "dailyTaskRewardsInfo");
        }

        try {
            if (!StringUtils.isNullOrEmpty(dailyTaskRewardStatus)) {
                JSONArray dailyTaskRewardStatusArray = new JSONArray(dailyTaskRewardStatus);
                // 1. 查看是否存在
                int dailyTaskRewardStatusIndex = -1;
                for (int i = 0; i < dailyTaskRewardStatusArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = dailyTaskRewardStatusArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        dailyTaskRewardStatusIndex = i;
                        break;
                    }
                }

                if (dailyTaskRewardStatusIndex >= 0) {
                    // The old entry is removed and a new one appended carrying today's date, so
                    // every save also moves the date forward.
                    dailyTaskRewardStatusArray.remove(dailyTaskRewardStatusIndex);
                }

                JSONObject dailyTaskRewardObj = new JSONObject();
                String currentDate = DateUtils.formatDate("yyyy-MM-dd");
                dailyTaskRewardObj.put("rewardsState", rewardsState);
                dailyTaskRewardObj.put("date", currentDate);
                dailyTaskRewardObj.put("userid", AppConfig.userId);
                dailyTaskRewardStatusArray.put(dailyTaskRewardObj);

                sharedPreferences.edit().putString("dailyTaskRewardsInfo", dailyTaskRewardStatusArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "dailyTaskRewardsInfo", dailyTaskRewardStatusArray);
            } else {
                // 说明还没保存过，第一次保存
                JSONArray oneUserTaskStatusArray = new JSONArray();
                JSONObject oneUserTaskStatusObj = new JSONObject();
                String currentDate = DateUtils.formatDate("yyyy-MM-dd");
                oneUserTaskStatusObj.put("rewardsState", rewardsState);
                oneUserTaskStatusObj.put("date", currentDate);
                oneUserTaskStatusObj.put("userid", AppConfig.userId);
                oneUserTaskStatusArray.put(oneUserTaskStatusObj);
                sharedPreferences.edit().putString("dailyTaskRewardsInfo", oneUserTaskStatusArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "dailyTaskRewardsInfo", oneUserTaskStatusArray);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新手任务奖励标志: rewardsState 为 "1" 时返回 1, 否则返回 0
     *
     * @param context
     */
    public static int getNewbieTaskRewardsFlag(Context context) {
        // The lookup is delegated; the object comes from the "newbieTaskStateInfo" store.
        JSONObject oneUserStatusObj = TaskStateStore.getNewbieTaskStateObject(context);
        int newbieTaskRewardsFlag = 0;
        if (oneUserStatusObj != null) {
            String rewardsState = oneUserStatusObj.optString("rewardsState");
            // Only the exact string "1" yields 1. Values such as "0", "", "true" or a missing
            // rewardsState all yield 0.
            if (!StringUtils.isNullOrEmpty(rewardsState) && rewardsState.equals("1")) {
                newbieTaskRewardsFlag = 1;
            }
        }
        return newbieTaskRewardsFlag;
    }

    /**
     * 保存新手任务的状态
     *
     * @param context
     * @param rewardsState
     */
    public static void saveNewbieTaskState(Context context, String rewardsState) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String newbieTaskStatus = sharedPreferences.getString("newbieTaskStateInfo", "");
        if (StringUtils.isNullOrEmpty(newbieTaskStatus)) {
            // 1. 从公共文件夹读取，新手任务状态
            newbieTaskStatus = TaskStateStore.readCommonFileField(context, "newbieTaskStateInfo");
        }
        try {
            if (!StringUtils.isNullOrEmpty(newbieTaskStatus)) {
                JSONArray newbieTaskStatusArray = new JSONArray(newbieTaskStatus);
                // 1. 查看是否存在
                int newbieTaskStatusIndex = -1;
                for (int i = 0; i < newbieTaskStatusArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = newbieTaskStatusArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        newbieTaskStatusIndex = i;
                        break;
                    }
                }

                if (newbieTaskStatusIndex >= 0) {
                    // The user's entry is replaced by one holding only rewardsState and userid. So
                    // the "newbieTaskStateDetails" key added on first save is not carried into the
                    // rewritten entry.
                    newbieTaskStatusArray.remove(newbieTaskStatusIndex);
                }

                JSONObject newbieTaskStatusFieldValueObject = new JSONObject();
                newbieTaskStatusFieldValueObject.put("rewardsState", rewardsState);
                newbieTaskStatusFieldValueObject.put("userid", AppConfig.userId);
                newbieTaskStatusArray.put(newbieTaskStatusFieldValueObject);

                sharedPreferences.edit().putString("newbieTaskStateInfo", newbieTaskStatusArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "newbieTaskStateInfo", newbieTaskStatusArray);
            } else {
                // 说明还没保存过，第一次保存
                JSONArray newbieTaskStatusFieldValueArray = new JSONArray();
                JSONObject newbieTaskStatusFieldValueObject = new JSONObject();
                newbieTaskStatusFieldValueObject.put("rewardsState", rewardsState);
                newbieTaskStatusFieldValueObject.put("userid", AppConfig.userId);
                // The first save also adds an empty "newbieTaskStateDetails" array; no method here
                // reads that key.
                newbieTaskStatusFieldValueObject.put("newbieTaskStateDetails", new JSONArray());
                newbieTaskStatusFieldValueArray.put(newbieTaskStatusFieldValueObject);
                sharedPreferences.edit().putString("newbieTaskStateInfo", newbieTaskStatusFieldValueArray.toString()).commit();
                TaskStateStore.writeCommonFileField(context, "newbieTaskStateInfo", newbieTaskStatusFieldValueArray);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current user's object from "newbieTaskStateInfo" (rewardsState, userid), or null
     * when nothing is stored, no entry matches, or the JSON fails to parse. The object is parsed
     * fresh on each call, so changing it affects neither store unless it is saved through another
     * method.
     */
    public static JSONObject getNewbieTaskStateObject(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String newbieTaskStatus = sharedPreferences.getString("newbieTaskStateInfo", "");
        if (StringUtils.isNullOrEmpty(newbieTaskStatus)) {
            // 1. 从公共文件夹读取，新手任务状态
            newbieTaskStatus = TaskStateStore.readCommonFileField(context, "newbieTaskStateInfo");
        }
        try {
            // An empty value in both preferences and the shared file skips the scan and leads to
            // null.
            if (!StringUtils.isNullOrEmpty(newbieTaskStatus)) {
                JSONArray newbieTaskStatusArray = new JSONArray(newbieTaskStatus);
                // 1. 查看是否存在
                for (int i = 0; i < newbieTaskStatusArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = newbieTaskStatusArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        return oneUserTaskStatusObj;
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Performs the same lookup as getNewbieTaskStateObject but against
     * "newbieTaskDetailsStateInfo". The returned object holds "userid" and the
     * "newbieTaskDetailStateInfo" array of {name, state} pairs written by
     * saveNewbieTaskDetailState, or it is null when nothing matches.
     */
    public static JSONObject getNewbieTaskDetailsStateObject(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZQQ_CommonFile", Context.MODE_PRIVATE);
        String newbieTaskStatus = sharedPreferences.getString("newbieTaskDetailsStateInfo", "");
        if (StringUtils.isNullOrEmpty(newbieTaskStatus)) {
            // 1. 从公共文件夹读取，新手任务详细状态
            newbieTaskStatus = TaskStateStore.readCommonFileField(context, "newbieTaskDetailsStateInfo");
        }
        try {
            if (!StringUtils.isNullOrEmpty(newbieTaskStatus)) {
                JSONArray newbieTaskStatusArray = new JSONArray(newbieTaskStatus);
                // 1. 查看是否存在
                for (int i = 0; i < newbieTaskStatusArray.length(); i ++) {
                    JSONObject oneUserTaskStatusObj = newbieTaskStatusArray.getJSONObject(i);
                    String userId = oneUserTaskStatusObj.optString("userid");
                    // Returns the first entry for the current user, matching the entry that
                    // saveNewbieTaskDetailState updates.
                    if (!StringUtils.isNullOrEmpty(userId) && userId.equals(AppConfig.userId)) {
                        return oneUserTaskStatusObj;
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
