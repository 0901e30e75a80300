/*
 * File helpers for external storage and assets. They read an asset or a file as text, create a
 * directory and file under the external storage root, and write bytes by overwriting or appending.
 * ShareRewardUtils uses createFile, readFileText and writeFile to mirror its share records into
 * one file. Most IO errors are printed and turned into a null result or a no-op; only createFile
 * throws.
 */
package com.xy.profit.allian.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {


    // SD卡路径
    public static String getExternalStoragePath() {
        // Returns the external storage root only while it is mounted, otherwise null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * readLine drops line terminators, so an asset holding "a\nb" comes back as "ab". Any
     * exception returns null instead of a partial result. Bytes are decoded with the default
     * charset.
     */
    public static String readAssetFile(Context ctx, String fname) {
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(ctx
                    .getResources().getAssets().open(fname));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            bufReader.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the path is not a readable regular file or when reading fails. Otherwise
     * it reads 2048-byte chunks until read returns -1 and decodes the whole content with the
     * default charset.
     */
    public static String readFileText(String fname) {
        String res = null;
        try {
            File file = new File(fname);
            if (!file.isFile() || !file.canRead())
                return res;
            FileInputStream input = new FileInputStream(file);
            byte buffer[] = new byte[2048];
            ByteArrayOutputStream sbuilder = new ByteArrayOutputStream();
            int len = input.read(buffer);
            while (len > 0) {
                sbuilder.write(buffer, 0, len);
                len = input.read(buffer);
            }
            input.close();
            res = sbuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 在SD卡下创建文件夹及文件
     *
     * @param dirAndFile 存放数据的文件夹路径，相对于SD卡根目录
     * @param file       文件名
     * @return 文件的绝对路径
     */
    public static String createFile(String dirAndFile, String file) {
        if (TextUtils.isEmpty(dirAndFile)) {
            throw new RuntimeException("路径为空");
        }

        File mFile = null;
        File dir = new File(getExternalStoragePath() + dirAndFile);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                throw new RuntimeException("创建文件夹不成功");
            }
        }
        mFile = new File(dir, file);//新建一个文件
        if (!mFile.exists()) {
            try {
                mFile.createNewFile();//创建文件
            } catch (IOException e) {
                throw new RuntimeException("创建文件不成功");
            }
        }
        return mFile.getAbsolutePath();//返回文件的名字字符串
    }

    /**
     * @param dirs
     * @param fileName
     * @param bytes      要写入文件的内容字节数组
     * @param isAppend
     */
    public static void writeFile(String dirs, String fileName, byte[] bytes, boolean isAppend) {
        FileOutputStream fos = null;
        try {
            File f = new File(dirs, fileName);
            if (!isAppend || !f.exists()) {
                f.delete();
                f.createNewFile();
            }
            fos = new FileOutputStream(f, isAppend);
            fos.write(bytes);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
