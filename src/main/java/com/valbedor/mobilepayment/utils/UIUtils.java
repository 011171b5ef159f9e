/*
 * Builds the app's two custom dialogs, a form with two text fields and confirm and cancel buttons,
 * and a progress dialog, finding layouts and views by resource name through Utils.getResourceId.
 * Both dialog classes are inner classes and need an enclosing UIUtils, so each static helper makes
 * a new UIUtils, calls init with the caller's context and returns one dialog. Every helper call
 * therefore builds a fresh pair of dialogs.
 */
package com.valbedor.mobilepayment.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class UIUtils {

    Context mctx = null;
    private CustomProgressDialog customProgressDialog;
    private CustomDialog customDialog;

    /**
     * Must run before either getter, which returns null until then; it builds both dialogs from
     * the same context.
     */
    public void init(Context mctx) {
        this.mctx = mctx;
        customProgressDialog = new CustomProgressDialog(mctx);
        customDialog = new CustomDialog(mctx);
    }

    //显示进度对话框
    public static CustomProgressDialog showCustomProgressDialog(Context context) {
        // Shows the dialog before returning it, so the caller only has to dismiss it when the work
        // ends.
        UIUtils uiUtils = new UIUtils();
        uiUtils.init(context);
        CustomProgressDialog customProgressDialog = uiUtils.getCustomProgressDialog();
        customProgressDialog.show();
        return customProgressDialog;
    }

    //获取CustomProgressDialog
    public CustomProgressDialog getCustomProgressDialog() {
        return customProgressDialog;
    }

    //生成自定义dialog
    public static CustomDialog genCustomDialog(Context context) {
        // Unlike showCustomProgressDialog, this returns the dialog unshown, so the caller can read
        // its fields and attach button listeners first.
        UIUtils uiUtils = new UIUtils();
        uiUtils.init(context);
        return uiUtils.getCustomDialog();
    }

    //获取自定义dialog
    public CustomDialog getCustomDialog() {
        return customDialog;
    }

    public class CustomDialog extends Dialog {

        private EditText et_property1;
        private EditText et_property2;
        private Button positiveButton;
        private Button negativeButton;

        public CustomDialog(Context context) {
            super(context);
            setCustomDialog();
        }

        public void setCustomDialog() {
            //dialog_normal.xml view
            View get_normal = LayoutInflater.from(getContext())
                    .inflate(Utils.getResourceId(Utils.packageName, "layout", "dialog_normal"), null);
            //init控件
            et_property1 = get_normal.findViewById(Utils.getResourceId(Utils.packageName, "id", "et_property1"));
            et_property2 = get_normal.findViewById(Utils.getResourceId(Utils.packageName, "id", "et_property2"));
            positiveButton = get_normal.findViewById(Utils.getResourceId(Utils.packageName, "id", "positiveButton")); //确定
            negativeButton = get_normal.findViewById(Utils.getResourceId(Utils.packageName, "id", "negativeButton")); //取消

            //去掉标题栏，父类方法设置内容（本类的setContentView均为空实现）
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Calls the parent directly because this class's own setContentView overloads do
            // nothing. Android requires the no-title request above to come before any content is
            // added.
            super.setContentView(get_normal);
        }

        /**
         * Left empty so callers cannot replace the layout set in setCustomDialog.
         */
        public void setContentView(int layoutResID) {
        }

        @Override
        public void setContentView(View view) {
        }

        public void setContentView(View view, ViewGroup.LayoutParams params) {
        }

        //获取第一个EditText
        public EditText getEt_property1() {
            return et_property1;
        }

        //获取第二个EditText
        public EditText getEt_property2() {
            return et_property2;
        }

        //设置确定按钮监听
        public void setOnPositiveListener(View.OnClickListener listener) {
            positiveButton.setOnClickListener(listener);
        }

        //设置取消按钮监听
        public void setOnNegativeListener(View.OnClickListener listener) {
            negativeButton.setOnClickListener(listener);
        }
    }

    public class CustomProgressDialog extends ProgressDialog {
        public CustomProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after super.onCreate, so this layout replaces the standard progress layout when
            // the dialog is first created on its first show.
            this.setContentView(Utils.getResourceId(Utils.packageName, "layout", "dialog_progress"));
        }
    }
}
