/*
 * Keeps a static list of live activities so any code can finish all of them, or every instance of
 * one class. The base activity classes add themselves in onCreate and remove themselves in
 * onDestroy.
 */
package com.xy.profit.allian.ui.kits;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 管理已创建的activity
 */
public class ActivityStack {
    public static LinkedList<Activity> activities = new LinkedList<Activity>();
    //结束所有
    public static void finishAll(){
        // finish() only requests closing; removal happens later in onDestroy through unregister,
        // so the list is not changed while this loop runs.
        for(Activity act:activities){
            if(!act.isFinishing()){
                act.finish();
            }
        }
    }
    //添加
    public static void register(Activity act){
        activities.add(act);
    }
    //结束指定
    public static void finishByName(String clzName){
        for(Activity act:activities){
            if(act.getClass().getName().equals(clzName)){
                if(!act.isFinishing()){
                    act.finish();
                }
            }
        }
    }
    //移除
    public static void unregister(Activity act){
        activities.remove(act);
    }
}
