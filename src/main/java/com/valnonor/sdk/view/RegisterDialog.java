/*
 * Shows a dialog after registration with the account name and password given to the constructor,
 * and forwards taps on its three buttons to a caller-supplied ClickListenerInterface. The
 * constructor only stores the values; onCreate inflates and fills the layout. Every layout and
 * view id is looked up by name through MResource at runtime rather than through R. The click
 * handler calls the stored interface directly, so setClicklistener must be called before any
 * button can be tapped.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

/**
 * 注册成功弹窗：显示账号密码，提醒绑定手机
 */
public class RegisterDialog extends AlertDialog {

    private ClickListenerInterface clickListenerInterface;
    private Context context;//上下文
    private String name;
    private String pass;
    private int type;

    public interface ClickListenerInterface {//点击按钮使用到的接口
        public void doConfirm();//不再提示
        public void doCancel();//进入游戏
        public void doBind();//绑定手机
    }

    public RegisterDialog(Context context, String name, String pass, int type) {
        super(context);
        this.context = context;
        this.name = name;
        this.pass = pass;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime, so a resource with exactly this name must
        // exist in the host app.
        View layout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_register_dialog"), null);
        setContentView(layout);
        ((TextView) layout.findViewById(MResource.getIdByName(context, "id", "tv_reg_name"))).setText("账号：" + name);
        ((TextView) layout.findViewById(MResource.getIdByName(context, "id", "tv_reg_pass"))).setText("密码：" + pass);
        ClickListener listener = new ClickListener();
        layout.findViewById(MResource.getIdByName(context, "id", "btn_confirm")).setOnClickListener(listener);
        layout.findViewById(MResource.getIdByName(context, "id", "btn_cancel")).setOnClickListener(listener);
        layout.findViewById(MResource.getIdByName(context, "id", "btn_bind")).setOnClickListener(listener);
    }

    /**
     * 设置dialog接口实现类的实现方法
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * dialog点击监听类
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ids are resolved again on each click using the same names as in onCreate, so they
            // match the views that got this listener. The three checks are independent, and at
            // most one matches a given view.
            int id = v.getId();
            if (id == MResource.getIdByName(context, "id", "btn_confirm")) {
                clickListenerInterface.doConfirm();
            }
            if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
                clickListenerInterface.doCancel();
            }
            if (id == MResource.getIdByName(context, "id", "btn_bind")) {
                clickListenerInterface.doBind();
            }
        }
    }

}
