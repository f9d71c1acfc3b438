/*
 * Runs the Alipay flow. pay() works out the amount due and posts an order with a locally made
 * order number to the server. On success, the order string the server returns goes to the Alipay
 * SDK's PayTask on a pool thread. payV2 blocks until the user finishes, so its result map is
 * posted back through this object's Handler, which wraps it in PayResult for
 * ChargeActivity.instance. A loading dialog covers the server request.
 */
package com.valnonor.sdk.view.vm.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.ResultCode;
import com.valnonor.sdk.ui.ChargeActivity;
import com.valnonor.sdk.util.DialogUtil;
import com.valnonor.sdk.util.LTImeiUtil;
import com.valnonor.sdk.util.LTOKNetPayImpl;
import com.valnonor.sdk.util.Lake;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.OkHttpClientManager;
import com.valnonor.sdk.util.ThreadPoolManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class VMAlipay extends VMPayBase {
    private static final int RQF_PAY = 1000;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs
     * VMAlipay; RQF_PAY messages carry the map returned by payV2.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    ChargeActivity.instance.aliPayRes(payResult);
                }
                default:
                    break;
            }
        }
    };

    /**
     * The amount actually charged: money times discount, rounded to two decimals.
     */
    private double paymoney = 0;

    public VMAlipay(Activity activity) {
        super(activity);
    }
private String orderid ;
    @Override
    public void pay() {
        DialogUtil.showDialog(context, "正在努力的加载...");
        orderid = getOutTradeNo();
        String roleid = payInfo.roleid;
        String serverid = payInfo.serverid;
        double dismoney = payInfo.money;
        double pdiscount = payInfo.discount;
        // Example: money 12.5 at discount 0.9 gives 11.25.
        paymoney = dismoney * pdiscount;

        // Locale.US fixes the decimal separator as a point, so Double.valueOf can parse the text
        // back. The #.00 pattern rounds half-even to two places and drops a zero integer part, so
        // 0.5 becomes ".50", which still parses.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
        paymoney = Double.valueOf(df.format(paymoney));

        String productname = payInfo.productname;
        String productdesc = payInfo.productdesc;
        String fcallbackurl = payInfo.fcallbackurl;
        String attach = payInfo.attach;
        orderid = getOutTradeNo();

        payNet(paymoney, roleid, serverid,pdiscount,dismoney,orderid,productname,productdesc,fcallbackurl,attach);

    }
    private void payNet(double paymoney, String roleid, String serverid, double pdiscount, double dismoney, String orderid, String productname, String productdesc, String fcallbackurl, String attach){

        // Sends the charged amount along with the undiscounted money and the discount, plus
        // account, device and app ids from ValnonorSDKAppService; the reply arrives in the
        // callback below.
        LTOKNetPayImpl.alipay2server("zfb", paymoney
                , ValnonorSDKAppService.userinfo.username
                , ValnonorSDKAppService.userinfo.trumpetusername
                , roleid, serverid, pdiscount
                , dismoney, ValnonorSDKAppService.gameid, orderid, LTImeiUtil.fx(context).getImeiL(),ValnonorSDKAppService.appid,ValnonorSDKAppService.agentid, productname, productdesc, fcallbackurl, attach).call(new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) throws ParseException {
                try {
                    DialogUtil.dismissDialog();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                Lake.bigline1("VMAlipay net result");
                Lake.e(response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    ResultCode resultCode = new ResultCode();
                    resultCode.parseAlipayJson(jsonObject);

                    // Code 1 means data holds the order string for the Alipay SDK; any other code
                    // shows the server's msg as a toast and leaves the activity open.
                    if (resultCode != null && resultCode.code == 1) {
                        try {
                            String data = resultCode.data;

                            payTask(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "支付方式为空请稍后重试！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String msg2 = resultCode == null ? "服务端异常请稍后重试！" : resultCode.msg;
                        Toast.makeText(context, msg2, Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    Lake.e("JSONException:\n" + e.getMessage());
                }

            }

            @Override
            public void onError(Request request, Exception e) {
                // A network failure closes the dialog and shows the net_error string; the activity
                // stays open and the payment listener is not called.
                DialogUtil.dismissDialog();
                Toast.makeText(context, context.getString(MResource.getIdByName(context, "string", "net_error")), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void payTask(final String payData) {
        try {
            // payV2 waits on the Alipay UI, so it runs in the pool rather than on the calling
            // thread; the catch only sees failures to queue the task, not errors inside run().
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                public void run() {
//实例化PayTask对象后，通过调用对象的支付接口，可以获取支付结果
                    PayTask mPay = new PayTask(context);
                    Map<String, String> mData = mPay.payV2(payData, true);
                    Message message = new Message();
                    message.what = RQF_PAY;
                    message.obj = mData;
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "支付失败"+e, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Order number: the current milliseconds followed by a four-digit number from 1000 to 9999.
     * nextInt(9999) gives 0..9998, % 9000 folds that to 0..8999, and +1000 shifts it; for example
     * 9500 becomes 500, then 1500.
     */
    private String getOutTradeNo() {

        long mTime = System.currentTimeMillis();
        /*当前时间加四位随机数*/
        Random mRandom = new Random();
        int mRandomNum = mRandom.nextInt(9999);
        mRandomNum %= 9000;
        mRandomNum += 1000;

        String outTradeNum = System.currentTimeMillis() + "";
        outTradeNum += mRandomNum + "";
        return outTradeNum;
    }
}
