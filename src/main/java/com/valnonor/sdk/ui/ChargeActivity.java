package com.valnonor.sdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnonor.sdk.domain.OnChargerListener;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.BaseAppData;
import com.valnonor.sdk.util.DimensionUtil;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.view.ChargeExplainView;
import com.valnonor.sdk.view.ChargeWebView;
import com.valnonor.sdk.view.KefuView;
import com.valnonor.sdk.view.OrderSearchView;
import com.valnonor.sdk.view.vm.pay.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值页：显示 ChargeWebView，把各支付方式的结果交给 paymentListener
 */
public class ChargeActivity extends BaseActivity {
    public static OnPaymentListener paymentListener;
    public static ChargeActivity instance;

    private double charge_money;
    private ChargeWebView chargeView;
    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private static int iPay = 0;

    private InputMethodManager im;
    private ChargeMenuSelectAdapter adapter;


    private PopupWindow popupWindow;
    private List<String> menus = new ArrayList<String>();

    /**
     * One listener serves the back buttons of pushed views and the menu icon. IDs are resolved by
     * name at runtime.
     */
    protected View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == MResource.getIdByName(ChargeActivity.this, "id", "tv_back")){
                // The orientation is freed to the sensor before popping. Both branches pop exactly
                // one view from the stack.
                ChargeActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                if (!isTop()) {
                    popViewFromStack();
                } else {
                    popViewFromStack();
                }

            }
            else if(v.getId() == MResource.getIdByName(ChargeActivity.this, "id", "iv_ingame")){
                // 查询子和进入游戏窗口
                if(menus.size() <= 0){
                    // The menu is filled only once. These labels must match the strings compared
                    // in onItemClick, or taps do nothing.
                    menus.add("充值记录");
                    menus.add("联系客服");
                    menus.add("充值说明");
                }

                showPopupWindow(v);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        charge_money = getIntent().getDoubleExtra("money", 0.0);
        chargeView = new ChargeWebView(this, new OnChargerListener() {
            @Override
            public void chargerSuccess(double money) {
                payResult(1, "充值成功", money);
            }
        });
        pushView2Stack(chargeView.getContentView());
        chargeView.setBackOnlist(onclick);
        findViewById(MResource.getIdByName(this, "id", "iv_ingame")).setOnClickListener(onclick);
    }

    /**
     * 支付宝结果，9000 为成功
     */
    public void aliPayRes(PayResult payResult) {
        int code = -1;
        try {
            code = Integer.parseInt(payResult.getResultStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        payResult(code == 9000 ? 1 : code, payResult.getMemo(), orderMoney());
    }

    /**
     * 所下订单的金额；还没下单时为 showPay 的金额
     */
    private double orderMoney() {
        PayInfo payInfo = chargeView.getPayInfo();
        return payInfo == null ? charge_money : payInfo.money;
    }

    /**
     * 支付完成页点击返回
     */
    public void payOverWebClick(PayInfo payInfo) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // 微信H5支付页带回 code、msg
            if (data == null) {
                payResult(-1, "支付未完成", orderMoney());
            } else {
                payResult(data.getIntExtra("code", -1), data.getStringExtra("msg"), orderMoney());
            }
        } else if (requestCode == 600) {
            // 网页支付页关闭后显示支付完成页
            chargeView.payOver();
        }
    }

    /**
     * code 1 报成功，其余报失败，然后关闭
     */
    private void payResult(int code, String msg, double money) {
        if (code == 1) {
            BaseAppData.ischarge = true;
            PaymentCallbackInfo info = new PaymentCallbackInfo();
            info.money = money;
            info.msg = msg;
            paymentListener.paymentSuccess(info);
        } else {
            BaseAppData.ischarge = false;
            PaymentErrorMsg err = new PaymentErrorMsg();
            err.code = code;
            err.msg = msg;
            err.money = money;
            paymentListener.paymentError(err);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 显示选择列表菜单
     *
     * @param view
     */
    private void showPopupWindow(View view) {
        // The adapter is reused, but the popup and its list are rebuilt on every open.
        if (null == adapter) {
            adapter = new ChargeMenuSelectAdapter();
        }
        View contentView = getLayoutInflater().inflate(MResource.getIdByName(ChargeActivity.this, "layout", "ttw_menu_list"), null);
        ListView lv = (ListView) contentView.findViewById(MResource.getIdByName(ChargeActivity.this, "id", "lv_menu"));

        // Width is fixed at 100 dp. Focusable is true so outside taps and BACK can dismiss it,
        // together with the background drawable set below.
        popupWindow = new PopupWindow(contentView, DimensionUtil.dip2px(ChargeActivity.this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击 popupWindow 外围 和 BACK按键 的时候, 关闭弹出窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // getWidth returns the 100 dp passed above. At density 2 this is -200 + 20 = -180, so the
        // popup's right edge sits 10 dp right of the anchor's left edge.
        int offx = -popupWindow.getWidth() + DimensionUtil.dip2px(ChargeActivity.this, 10);
        popupWindow.showAsDropDown(view, offx, 0);

        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes first. Each pushed view gets onclick as its back handler, which
                // pops it again.
                String menuName = menus.get(position);
                popupWindow.dismiss();
                if ("充值记录".equals(menuName)) {
                    OrderSearchView viewOrder = new OrderSearchView(ChargeActivity.this);
                    pushView2Stack(viewOrder.getContentView());
                    viewOrder.setBackOnlist(onclick);
                } else if ("联系客服".equals(menuName)) {
                    KefuView viewSupp = new KefuView(ChargeActivity.this);
                    pushView2Stack(viewSupp.getContentView());
                    viewSupp.setBackOnclik(onclick);
                } else if ("充值说明".equals(menuName)) {
                    ChargeExplainView kefuView = new ChargeExplainView(ChargeActivity.this);
                    pushView2Stack(kefuView.getContentView());
                    kefuView.setBackOnclik(onclick);
                }
            }
        });
    }



    /**
     * Reads menus live, so items added later show after the next open. Rows reuse convertView when
     * given.
     */
    private class ChargeMenuSelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                LayoutInflater mInflater = getLayoutInflater();
                view = mInflater.inflate(MResource.getIdByName(ChargeActivity.this, "layout", "ttw_menu_list_item"), null);
            }
            TextView tv_menuname = (TextView) view.findViewById(MResource.getIdByName(ChargeActivity.this, "id", "tv_menuname"));

            String menuName = menus.get(position);
            tv_menuname.setText(menuName);

            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
