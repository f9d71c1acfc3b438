/*
 * Builds and posts analytics requests. Both up2ServiceBefore variants fill uid, imei and statstr.
 * up2Service then adds cmd=add and sends the map asynchronously through NetDataImpl.
 */
package com.valnonor.sdk.util;

import com.valnonor.sdk.ValnonorSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

class LTDataTrackSupport {
    protected static void up2ServiceBefore(int t,int z,int d) {
        String uid="";
        // With no logged-in user, the uid is sent as an empty string.
        if (ValnonorSDKManager.userinfo!=null){
            uid=ValnonorSDKManager.userinfo.userid;
        }

        HashMap<String,String> m=new HashMap<String,String>();
        m.put("uid",uid);
        m.put("imei",LTImeiUtil.getImei());
        JSONArray ja=new JSONArray();
        // statstr is JSON array text; for example, 27, 1, 0 becomes ["27_1_0"].
        ja.put(t+"_"+z+"_"+d);
        m.put("statstr",ja.toString());

        up2Service(m);
    }

    protected static void up2ServiceBefore2(int[]...a) {
        Lake.po(a);
        String uid="";
        if (ValnonorSDKManager.userinfo!=null){
            uid=ValnonorSDKManager.userinfo.userid;
        }

        HashMap<String,String> m=new HashMap<String,String>();
        m.put("uid",uid);
        m.put("imei",LTImeiUtil.getImei());
        JSONArray ja=new JSONArray();
        for(int i=0;i<a.length;i++){
            int[] ai=a[i];
            // Each array needs at least three elements; only the first three are used.
            ja.put(ai[0]+"_"+ai[1]+"_"+ai[2]);
        }
        m.put("statstr",ja.toString());

        up2Service(m);
    }

    protected static void up2Service(Map m) {
        String url = UConstants.url_DataTrack;
        m.put("cmd", "add");
        Lake.e("url\n" + url);
        Lake.po(m);
        // When fxx returns null, the event is dropped and nothing is sent; a reply that does come
        // back is only logged.
        NetDataImpl n=NetDataImpl.fxx();
        if(n!=null){
            n.postAsyn(url,m, new NetDataImpl.NetBack<String>() {
                @Override
                protected void success(String s) {
                    Lake.e("up2Service:\n"+s);
                }

                @Override
                protected void error(Exception e, String j) {

                }
            });
        }
    }
}
