/*
 * Maps arrays of indexes to strings through a fixed character table, and applies JSON
 * configuration to AppConfig's channel and referrer ids. The four constants at the bottom are
 * built by decode when the class initializes.
 */
package com.xy.profit.allian.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Lookup table for decode: each entry is one character, and its position is the number that
     * selects it.
     */
    private static final String[] charTable = {"/", "f", "<", "Z", "0", ":", "C", "[", "n", "]", "x", "M", "X", "H", "j", "i",
            "B", "G", "\\", "c", "_", "9", "5", "E", "y", "R", "&", "m", "3", "z", "Q", "r", "6", "F", "u", "N", "K",
            "t", "!", "e", "a", "J", "U", "v", "?", "g", "T", "L", "2", "O", "P", "s", "D", "7", ">", ",", "l", "4", "-",
            "V", "k", "b", "p", "8", "h", "+", ".", "Y", "q", "I", "(", "+", "*", "\"", "|", "$", "^", "{", "}", ")",
            "w", "1", "d", "W", "o", "S", " ", "=", "@", "A"};

    /**
     * Each int picks the entry at that position in charTable, and the entries are joined in order.
     * A null array gives "", and an index outside the table throws ArrayIndexOutOfBoundsException.
     */
    public static String decode(int[] parts) {
        if (parts == null)
            return "";
        String s = "";
        for (int i = 0; i < parts.length; i++) {
            s = s + charTable[parts[i]];
        }
        return s;
    }

    /**
     * With optString, a missing "cid" or "pid" keeps the current AppConfig value. Null input
     * returns without changes. Malformed JSON fails in the constructor, so the stack trace is
     * printed and both fields stay as they were.
     */
    public static void parseConfig(String str) {
        if (str == null)
            return;
        try {
            JSONObject obj = new JSONObject(str);
            AppConfig.channelId = obj.optString("cid", AppConfig.channelId);
            AppConfig.parentId = obj.optString("pid", AppConfig.parentId);

            Log.e("test", "ConfigData channelID: " + AppConfig.channelId);
            Log.e("test", "ConfigData parentID: " + AppConfig.parentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These static initializers run after charTable is set, because Java runs static initializers
     * in the order they appear.
     */
    public static final String encodedFirst = ConfigParser.decode(new int[] { 81, 66, 4, 66, 4, 4, 4, 4 });
    public static final String encodedSecond = ConfigParser.decode(new int[] { 89, 50, 81, 4, 4, 4, 81 });
    public static final String encodedThird = ConfigParser.decode(new int[] { 6, 81 });
    public static final String encodedFourth = ConfigParser.decode(new int[] { 81, 4, 4, 81, 4, 4 });
}
