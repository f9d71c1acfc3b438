/*
 * Makes sure three versioned face icon PNGs exist in the app folder, downloads the missing ones,
 * and tells a delegate once all of them are on disk. updataFaceIcon creates an instance, sets the
 * delegate and runs work. work marks each missing file as pending and starts one asynchronous
 * OkHttp download for each. A successful download decodes the image, writes it back as PNG into
 * the folder and calls loadover, which marks the entry done and fires the delegate when nothing is
 * pending. check, load and the download all build names the same way: base name, then
 * ValnonorSDKManager.faceIconVer, then .png.
 */
package com.valnonor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valnonor.sdk.ValnonorSDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DLoadFile {

    public interface DloadOverDelegate{
        void overUpdate();
    }

    /**已经有了吗*/
    public static boolean check(String filename){
        // faceIconVer sits right after the base name, so changing the version makes every icon
        // count as missing and be downloaded again.
        File file=new File(FIleSaveHelper.appPath + "/"+filename+ValnonorSDKManager.faceIconVer+".png");
        Lake.e("file.exists():\n"+file.getAbsolutePath()+"\n"+file.exists());
        return file.exists();
    }

    /**更新状态图标，结束后调用delegate*/
    public static DLoadFile updataFaceIcon(DloadOverDelegate d){
        // The delegate must be set before work runs, because work calls overUpdate at once when
        // every icon already exists.
        DLoadFile dfl=new DLoadFile();
        dfl.setDelegate(d);
        dfl.work();
        return dfl;
    }

    public static Bitmap load(String filename){
        String s=FIleSaveHelper.appPath + "/"+filename+ValnonorSDKManager.faceIconVer+".png";
        Lake.e("load:\n"+s);
        // decodeFile gives null when the file is absent or is not a decodable image.
        return BitmapFactory.decodeFile(s);
    }

    DloadOverDelegate delegate;
    private HashMap<String,Integer> imgTasks=null;
    private void work() {
        String host= UConstants.url_faceHost;
        String ver=ValnonorSDKManager.faceIconVer;
        String[] files={"valnonor_fload_left","valnonor_fload_right","valnonor_fload"};

        // Keys are the full file names with version and extension, the same strings dload later
        // passes to loadover; 0 means pending and 1 means saved. All are entered before the
        // first download starts, so a quick reply can neither be overwritten with 0 nor meet
        // the map while it is still growing.
        imgTasks=new HashMap<String, Integer>();

        // Stays true only when check finds all three files; then no download starts and the
        // delegate runs here, on the calling thread.
        Boolean cmpleted=true;
        for (String s1 : files) {
            if(!check(s1)){
                imgTasks.put(s1+ver+".png",0);
                cmpleted = false;
            }
        }
        // Each URL is the host plus the versioned file name, and that same name is the key that
        // loadover later receives.
        for (String s2 : new ArrayList<String>(imgTasks.keySet())) {
            dload(host+s2,s2);
        }

        if(cmpleted) {
            Lake.e("完成");
            delegate.overUpdate();
        }

    }

    /**
     * Called from OkHttp's background callback thread and synchronized, so two downloads that
     * finish together update the map and run the check one at a time. overUpdate therefore fires
     * once, from the call that stores the last 1, on that background thread.
     */
    public synchronized void loadover(String filename){
        Lake.e("filename:"+filename);
        imgTasks.put(filename,1);
        checkOver();
    }

    private void checkOver() {
        Lake.e("checkOver");
        // Returns at the first entry still at 0, so the delegate waits until every download has
        // stored its file.
        Iterator<Map.Entry<String, Integer>> it = imgTasks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> pairs = it.next();
            int val=pairs.getValue();
            if(val==0) return;
        }
        Lake.e("完成");
        delegate.overUpdate();
    }

    public void dload(String url,final String filename){
        Lake.e("url:\n" + url);
        // A new client is built for each download; enqueue runs the request off the calling
        // thread, and the callbacks arrive on a background thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Lake.e("file error:\n"  + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Lake.e("onResponse:"+response.code());
                // Only a 200 reply with a body is saved; any other status closes the response and
                // leaves the entry at 0.
                if(response.code()==200 && response.body()!=null){
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    // The stream is fully decoded before close, so closing here frees the
                    // connection without losing the image.
                    response.close();
                    // A body that is no image leaves no file and its entry pending.
                    if (bitmap == null) return;
                    File file = new File(FIleSaveHelper.appPath + "/" + filename);
                    Lake.e("file:\n" + file.getAbsolutePath());

                    // Creates the app folder when it does not exist yet, so the first save can
                    // succeed.
                    if (file.getParentFile() != null) {
                        Lake.e("file:\n" + file.getParentFile().getAbsolutePath());
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                    }
                    file.createNewFile();
                    Lake.e("file:\n" + file.getAbsolutePath());
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    // Runs only after the file has been flushed and closed, so the delegate never
                    // sees a half-written icon.
                    loadover(filename);
                } else {
                    response.close();
                }
            }
        });

    }

    public void setDelegate(DloadOverDelegate delegate) {
        this.delegate = delegate;
    }
}
