/*
 * Checks that TaskStateStore writes a JSON value to the common file and reads back the same text
 * when that text is far longer than one read buffer.
 */
package com.xy.profit.allian.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** The common file backs up the task states; text past the 2048-byte read buffer stays whole. */
    @Test
    public void commonFileKeepsChineseTextAcrossTheReadBuffer() throws Exception {
        // Reports external storage as mounted before the write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The leading "a" shifts the multi-byte characters so that one is split across a 2048-byte
        // buffer edge. In UTF-8 each of these characters takes three bytes, and 2047 is not a
        // multiple of three.
        StringBuilder text = new StringBuilder("a");
        for (int i = 0; i < 1000; i++) {
            text.append("新手任务");
        }
        JSONArray value = new JSONArray().put(text.toString());

        TaskStateStore.writeCommonFileField(RuntimeEnvironment.getApplication(), "states", value);

        // Matching the JSON text shows that no character was lost or garbled at the buffer edges.
        assertEquals(value.toString(), TaskStateStore.readCommonFileField(RuntimeEnvironment.getApplication(), "states"));
    }
}
