/*
 * Builds a 20-entry invite ranking with names, people counts and bonus amounts, using no outside
 * data. Counts are derived from the days since a fixed start date and grow rank by rank through
 * rankingFactors. The result comes back sorted by rank, with rank 1 first.
 */
package com.xy.profit.allian.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteRankingUtil {

    /**
     * Position i-1 holds the name shown for rank i.
     */
    public static final String[] rankingNames = {
            "95路",
            "今生有你",
            "陈光",
            "华庭",
            "鱼胶片",
            "豆丁",
            "null",
            "赚翻天",
            "西瓜王子",
            "100099",

            "琪琪",
            "幸福一家亲",
            "龙少",
            "心灵",
            "渴死的鱼",
            "胖虎",
            "user123",
            "阳光宝贝",
            "小混沌",
            "DF"
    };

    /**
     * The entry for rank i multiplies the count of rank i+1 to give the count of rank i; the entry
     * for rank 20 scales the base value.
     */
    public static final Float[] rankingFactors = {
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,

            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.1f,
            1.0f
    };

    public static List<Map<String, String>> buildRankingData() {
        List<Map<String, String>> rankingList = new ArrayList<Map<String, String>>();

        Date rankingStartDate = DateUtils.parseDate("2018-08-08 00:00:00");
        Date today = new Date();
        long daysBetween = today.getTime() - rankingStartDate.getTime();
        // Whole days since the start date, where anything up to one day counts as 1.
        int days = daysBetween <= 24 * 3600 * 1000 ? 1 : (int) (daysBetween / (24 * 3600 * 1000));

        int peopleCount = 0;
        int previousCount = 5; // 上一名的人数，初始为基数

        // Goes from rank 20 down to rank 1 so that each count can build on the rank below it.
        for (int i = 20; i > 0; i--) {
            Map<String, String> dMap = new HashMap<String, String>();

            dMap.put("index", String.valueOf(i));
            dMap.put("name", rankingNames[i - 1]);

            float f = rankingFactors[i - 1];
            // With 100 days, rank 20 is round(5*100*1.0) = 500, rank 19 is round(500*1.1) = 550,
            // and rank 18 is 605.
            peopleCount = (i == 20) ? Math.round(previousCount * days * f * 1.0f)
                    : Math.round(peopleCount * f);
            dMap.put("peoplecnt", String.valueOf(peopleCount));

            // The bonus is the count times 5.4, formatted to one decimal, so 500 gives "2700.0".
            String awardBonus = String
                    .format("%.1f", (double) (peopleCount * 5.4f));
            dMap.put("awardbonus", awardBonus);

            Log.e("teapot", "FD_genInviteRankingData" + " ---- " + "index:" + i + ", name:"
                    + rankingNames[i - 1] + ", peoplecnt: " + peopleCount + ", awardBonus: "
                    + awardBonus);

            rankingList.add(dMap);

            previousCount = peopleCount;
        }

        // Indexes are parsed as Integers so that "10" sorts after "9"; this reverses the build
        // order into 1 through 20.
        Collections.sort(rankingList, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {// 实现接口中的方法
                Map<String, String> p1 = (Map<String, String>) object1; // 强制转换
                Map<String, String> p2 = (Map<String, String>) object2;
                Integer indx1 = new Integer(p1.get("index"));
                Integer indx2 = new Integer(p2.get("index"));
                return indx1.compareTo(indx2);
            }
        });

        return rankingList;
    }


}
