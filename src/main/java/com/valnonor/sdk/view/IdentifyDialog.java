/*
 * A dialog that inflates a name and ID-number form by resource name and forwards its two button
 * clicks to a ClickListenerInterface. The caller must call setClicklistener before the user can
 * tap, because ClickListener calls that interface without a null check. The fields are only set in
 * onCreate, so showKeyboard has an effect only after the dialog has been created.
 */
package com.valnonor.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valnonor.sdk.util.MResource;

public class IdentifyDialog extends AlertDialog {

    private ClickListenerInterface clickListenerInterface;
    private EditText et_name;//用户名
    private EditText et_identify;//身份证号
    private Button btn_cancel;
    private Button btn_in;
    private Context context;//上下文
    private int type = 1;

    public interface ClickListenerInterface {//点击按钮使用到的接口
        public void doBind(String username, String identify);
        public void doCancel();
    }

    /**
     * Protected, so only classes in this package or subclasses can construct it.
     */
    protected IdentifyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and ids are resolved at runtime by name through MResource, not through generated
        // R constants.
        View layout = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "valnonor_indentify"), null);
        setContentView(layout);

        et_name = (EditText) layout.findViewById(MResource.getIdByName(context, "id", "et_username"));
        // The name field also gets a ClickListener, but its id matches neither button, so tapping
        // it triggers no callback.
        et_name.setOnClickListener(new ClickListener());
        et_identify = (EditText) layout.findViewById(MResource.getIdByName(context, "id", "et_identify"));
        btn_cancel = (Button) layout.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
        btn_cancel.setOnClickListener(new ClickListener());
        btn_in = (Button) layout.findViewById(MResource.getIdByName(context, "id", "btn_in"));
        btn_in.setOnClickListener(new ClickListener());
    }

    /**
     * 为姓名输入框显示键盘
     */
    public void showKeyboard() {
        // et_name is null until onCreate has run, and in that case the call does nothing.
        if (et_name != null) {
            et_name.setFocusable(true);
            et_name.setFocusableInTouchMode(true);
            InputMethodManager inputManager = (InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_name, 0);
        }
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
            // The two checks are independent ifs that compare against ids looked up by name on
            // every click.
            int id = v.getId();
            if (id == MResource.getIdByName(context, "id", "btn_in")) {
                // The raw text is passed on with no trimming or validation, so empty strings reach
                // doBind unchanged.
                clickListenerInterface.doBind(
                        et_name.getText().toString(),
                        et_identify.getText().toString());
            }
            if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
                clickListenerInterface.doCancel();
            }
        }
    }

}
