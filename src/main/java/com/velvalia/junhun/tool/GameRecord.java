/*
 * Persists one byte array to a fixed file under external storage and reads it back.
 * loadGameRecordFile creates the directory when the file is missing but never the file, and
 * saveGameRecordFile writes only to a file that already exists, so a save made before the file
 * exists is dropped. Both methods print and swallow IO errors.
 */
package com.velvalia.junhun.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 游戏记录类，用于保存游戏中的数据至存档文件
 */
public class GameRecord {

    public static final String GAME_RECORD_FILE_NAME = "game_record.jt";
    /**
     * Resolved once at class load from the external storage root.
     */
    public static final String GAME_RECORD_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/com/velvalia/junhun";

    public static final boolean HAS_SD_CARD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    /**
     * 保存游戏记录至存档文件，存档文件不存在时不写入
     */
    static public void saveGameRecordFile(byte[] bytesToBeWrite) {
        File file = null;
        try {
            file = new File(GAME_RECORD_FILE_PATH, GAME_RECORD_FILE_NAME);
            if (file.exists()) {
                FileOutputStream fos;
                    // Opening without append mode truncates, so each save replaces the whole
                    // previous contents.
                    fos = new FileOutputStream(file);
                    fos.write(bytesToBeWrite);
                    fos.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取游戏存档文件中的游戏记录，文件不存在时创建存档目录并返回null
     */
    static public byte[] loadGameRecordFile() {
        File file = null;
        // Stays null when the file is missing or opening it fails.
        byte[] returnBuffer = null;
        try {
           file = new File(GAME_RECORD_FILE_PATH, GAME_RECORD_FILE_NAME);
               if (file.exists()) {
                   FileInputStream fis;
                   fis = new FileInputStream(file);
                   returnBuffer = new byte[fis.available()];
                   fis.read(returnBuffer);
                   fis.close();
               } else {
                   // Rebuilds the File as the directory itself so mkdirs creates the folder path
                   // for later saves.
                   file = new File(GAME_RECORD_FILE_PATH);
                   file.mkdirs();
               }
            } catch (IOException e) {
            e.printStackTrace();
        }
        return returnBuffer;
    }
}
