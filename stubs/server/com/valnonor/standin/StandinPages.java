// Tiny HTML pages and face-icon PNGs served by the plain stand-in backend (StandinServer); not the real site.
// Page buttons talk to the SDK through its action links: http://game.sdkgame.example/sdkaction#Base64(JSON).
package com.valnonor.standin;

import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class StandinPages {

    private static final String ACTION = "http://game.sdkgame.example/sdkaction#";

    /** 一个 SDK 动作链接，data 为 JSON 文本 */
    static String action(String action, JsonObject data) {
        JsonObject o = StandinServer.obj("action", action, "data", data.toString());
        return ACTION + Base64.getEncoder().encodeToString(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String link(String text, String href) {
        return "<p><a href=\"" + href + "\">" + text + "</a></p>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String path, Map<String, String> q) {
        String name = path.substring("/page/".length()).replace(".html", "");
        String body;
        switch (name) {
            case "geet":
                String codeinfo = "geet" + Long.toHexString(System.nanoTime());
                body = "<h3>安全验证</h3>"
                        + link("点击完成验证", action("geetEvent", StandinServer.obj("isSuccess", true, "codeinfo", codeinfo)))
                        + link("取消", action("geetEvent", StandinServer.obj("isSuccess", false)));
                break;
            case "pay":
            case "pay_l":
                body = "<h3>充值 " + esc(q.get("productname")) + "：" + esc(q.get("charge_money")) + " 元</h3>"
                        + "<div id=\"list\">正在加载支付方式...</div><script>"
                        + "function act(a,d){location.href='" + ACTION + "'+btoa(unescape(encodeURIComponent("
                        + "JSON.stringify({action:a,data:JSON.stringify(d||{})}))));}"
                        + "var L=[];var BT17InSDK={refalseUserinfo:function(s){},payList:function(b){"
                        + "var o=JSON.parse(decodeURIComponent(escape(atob(b))));L=o.paylist;"
                        + "var h='<p>平台币 '+o.payinfo.ttb+'，代金券 '+o.payinfo.djq+'，金币 '+o.payinfo.gold+'</p>';"
                        + "L.forEach(function(c,i){h+='<p><button onclick=\"pay('+i+')\">'+c.channelMsg+'</button> '+c.channelDes+'</p>';});"
                        + "document.getElementById('list').innerHTML=h;}};"
                        + "function pay(i){var c=L[i];act('payEvent',{channelId:c.channelId,channelMsg:c.channelMsg,"
                        + "channelDes:c.channelDes,channelExt:c.channelExt,gtinfo:c.geetinfo});}"
                        + "window.onload=function(){act('getPayList');};</script>";
                break;
            case "payover":
                body = "<h3>支付结果</h3><p>" + esc(q.get("payoverinfo")) + "</p>"
                        + link("返回游戏", action("payOver", StandinServer.obj("name", q.get("name"))));
                break;
            case "usercenter":
                body = "<h3>用户中心 " + esc(q.get("username")) + "</h3>"
                        + link("充值记录", action("openWebIn", StandinServer.obj("title", "充值记录",
                        "url", StandinServer.base() + "/page/orders.html?username=" + q.get("username"))))
                        + link("客服", action("openWebIn", StandinServer.obj("title", "客服", "url", StandinServer.base() + "/page/kefu.html")))
                        + link("加速球", action("jiasuqiu", new JsonObject()))
                        + link("退出登录", action("tuichu", new JsonObject()));
                break;
            case "orders":
                StringBuilder sb = new StringBuilder("<h3>充值记录</h3>");
                String user = q.get("username") != null ? q.get("username") : q.get("name");
                synchronized (StandinServer.orders) {
                    for (JsonObject o : StandinServer.orders) {
                        if (user == null || user.equals(o.get("username").getAsString()))
                            sb.append("<p>").append(esc(o.get("orderid").getAsString())).append(" ")
                                    .append(esc(o.get("kind").getAsString())).append(" ").append(o.get("money"))
                                    .append(" ").append(esc(o.get("status").getAsString())).append("</p>");
                    }
                }
                body = sb.toString();
                break;
            case "webpay":
            case "sftpay":
            case "wppay":
                String order = q.get("order") != null ? q.get("order") : q.get("orderno");
                body = "<h3>订单 " + esc(order) + "</h3>" + link("完成", StandinServer.base() + "/page/payover.html?payoverinfo=" + order);
                break;
            default:
                body = "<h3>" + esc(name) + "</h3><p>替身服务器页面</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title></head><body>" + body + "</body></html>";
    }

    /** 浮窗头像：按文件名取色的小圆 */
    static byte[] png(String path) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(path.contains("left") ? new Color(0x2E7D32) : path.contains("right") ? new Color(0x1565C0) : new Color(0xFF7800));
        g.fillOval(2, 2, 60, 60);
        g.setColor(Color.WHITE);
        g.fillOval(22, 22, 20, 20);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        return bo.toByteArray();
    }
}
