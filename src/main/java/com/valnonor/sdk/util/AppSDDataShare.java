/*
 * Keeps small SDK values in files under bt17box/ on external storage. The login JSON is stored as
 * GZIP data, the device id, session and generated id as plain text, and there is also one
 * uncompressed JSON file. Reads return null when the file is missing or an error occurs, and
 * writes replace the whole file. compress and unzip are the paired GZIP helpers used by
 * writeLoginJson and readLoginJson.
 */
package com.valnonor.sdk.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AppSDDataShare {

    /**
     * Every path below is relative to the external storage directory, for example
     * <external>/bt17box/session.txt.
     */
    private static final String basePath = "bt17box/";
    private static final String fileName = basePath + "bt17AppLogin.json";
    private static final String fileNameS = basePath + "bt17AppLogin.sjson";//压缩后缀sjson
    private static final String imeiFile = basePath + "autoImei.txt";
    private static final String sessionFile = basePath + "session.txt";
    private static final String bt17uuidFile = basePath + "bt17uuid.txt";

    public static AppSDDataShare fx() {
        return new AppSDDataShare();
    }

    /**
     * Only logs whether external storage is mounted; it returns this and blocks nothing.
     */
    public AppSDDataShare checkUse() {
        boolean state = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (state) {
            Lake.e("Sdcard可用");
        } else {
            Lake.e("Sdcard不可用");
        }
        return this;
    }

    /**
     * Only the first line of the file is returned.
     */
    public String readJson() {
        File file = new File(Environment.getExternalStorageDirectory(),
                fileName);
        if (!file.exists()) {
            Lake.e("Sdcard的文件不存在");
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String json = reader.readLine();
            reader.close();
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void writeJson(String json) {
        File file = new File(Environment.getExternalStorageDirectory(),
                fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // FileWriter truncates the file, so each call replaces its content.
            FileWriter writer = new FileWriter(file);
            writer.write(json);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取SD卡里存储的数据(压缩读取)
     */
    public String readLoginJson() {
        Lake.e("readLoginJson:");
        File file = new File(Environment.getExternalStorageDirectory(),
                fileNameS);
        if (!file.exists()) {
            Lake.e("Sdcard的文件不存在");
            return null;
        }
        Lake.e("fileaPath:" + file.getAbsolutePath());
        try {
            InputStream fileReader = new FileInputStream(file);
            String result = unzip(fileReader);

            Lake.e("Sdcar的读取数据");
            fileReader.close();
            return result;
        } catch (Exception e) {
            Lake.e(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 存储指定格式的数据到sd卡（压缩存储）
     *
     * @param jsondata
     */
    public void writeLoginJson(String jsondata) {
        Lake.e("AppSDDataShare AppSDDataShare writeLoginJson");
        File file = new File(Environment.getExternalStorageDirectory(),
                fileNameS);
        // Parent directories are created first so the file can be made on a fresh device. Failures
        // are logged, and the write below is still tried.
        if (!file.exists()) {
            try {
                Lake.e("AppSDDataShare file.getParentFile():" + file.getParentFile().getAbsolutePath());
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                Lake.e("AppSDDataShare " + e.getMessage());
                e.printStackTrace();
            }
        }
        Lake.e("AppSDDataShare fileaPath:" + file.getAbsolutePath());
        try (OutputStream outs = new FileOutputStream(file)) {
            // The JSON is encoded as UTF-8 before compression, and the file is overwritten with
            // the GZIP bytes.
            byte[] dst = compress(jsondata.getBytes("utf-8"));

            outs.write(dst);
        } catch (IOException e) {
            Lake.e("AppSDDataShare " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 数据压缩
     *
     * @param data
     * @return 压缩后的数据，失败时为 null
     */
    public static byte[] compress(byte[] data) {
        // Runs the stream version over in-memory buffers; any exception is logged and null is
        // returned.
        try {
            ByteArrayInputStream instr = new ByteArrayInputStream(data);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            compress(instr, bout);
            byte[] dst = bout.toByteArray();
            bout.flush();
            bout.close();
            instr.close();
            return dst;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 数据压缩
     *
     * @param is
     * @param os
     * @throws Exception
     */
    public static void compress(InputStream is, OutputStream os)
            throws Exception {

        // Copies in 1024-byte chunks. finish writes the GZIP trailer, and close also closes os.
        GZIPOutputStream gos = new GZIPOutputStream(os);

        int count;
        byte data[] = new byte[1024];
        while ((count = is.read(data, 0, data.length)) != -1) {
            gos.write(data, 0, count);
        }

        gos.finish();

        gos.close();
    }

    /**
     * 解压文件
     *
     * @param inputStream
     * @return 解压后的字符串，失败时为 null
     */
    public static String unzip(InputStream inputStream) {
        Lake.e("AppSDDataShare unzip========");
        try {
            if (inputStream == null) {
                Lake.e("AppSDDataShare 没有输入流========");
                return null;
            }
            // A stream that is not GZIP data throws IOException here, which is caught below and
            // turns the result into null.
            GZIPInputStream gzi = new GZIPInputStream(new BufferedInputStream(
                    inputStream));
            Lake.e("AppSDDataShare 文件解压成功");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] b = new byte[1024]; // 根据解压需要修改
            for (int n; (n = gzi.read(b)) > 0; ) {
                byteArrayOutputStream.write(b, 0, n);
            }
            gzi.close();
            byteArrayOutputStream.close();
            // Decodes with the platform default charset, which is UTF-8 on Android and matches the
            // encoding used in writeLoginJson.
            String back = new String(byteArrayOutputStream.toByteArray());
            Lake.e("AppSDDataShare service back data");

            return back;

        } catch (IOException e) {
            Lake.e("AppSDDataShare 解压文件异常:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存读取设备号
     */
    public String readImei() {
        return readFile(imeiFile);
    }

    public void saveImei(String imei) {
        writeFile(imeiFile, imei);
    }

    /**
     * 保存读取session
     */
    public String readSession() {
        return readFile(sessionFile);
    }

    public void saveSession(String session) {
        writeFile(sessionFile, session);
    }

    /**
     * Returns the first line, or null when the file is missing or reading fails.
     */
    private String readFile(String fileStr) {
        File file = new File(
                Environment.getExternalStorageDirectory(), fileStr);
        if (!file.exists()) {
            Lake.e("AppSDDataShare Sdcard的文件不存在");
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String data = reader.readLine();
            reader.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates parent directories when needed and then overwrites the file. try-with-resources
     * closes the writer even when the write fails.
     */
    private void writeFile(String fileStr, String data) {
        File file = new File(
                Environment.getExternalStorageDirectory(), fileStr);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try (FileWriter writer = new FileWriter(file)) {
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void saveBT17UUID(String uuid) {
        writeFile(bt17uuidFile, uuid);

    }


    /**
     * Builds a fresh instance each time and may create the id file as a side effect.
     */
    public static String loadStaticBt17UUID() {
        return AppSDDataShare.fx().loadBt17UUID();
    }

    /**
     * Generates and saves an id the first time, or whenever the file is empty, so later calls
     * return the same value while the file exists. The id is a random UUID string followed by
     * "_bt17id".
     */
    public String loadBt17UUID() {
        String data = readFile(bt17uuidFile);
        if(TextUtils.isEmpty(data)){
            data = UUID.randomUUID().toString()+"_bt17id";
            saveBT17UUID(data);
        }
        return data;
    }

}
