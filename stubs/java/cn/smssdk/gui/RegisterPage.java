// Stand-in for the MobTech SMS verification SDK's page (cn.smssdk.gui); not the real SDK.
// It asks for a phone number and treats it as verified; no code is sent or checked.
package cn.smssdk.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.HashMap;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

public class RegisterPage {

    private EventHandler callback;

    public void setRegisterCallback(EventHandler callback) {
        this.callback = callback;
    }

    /** "确定" reports the typed number as verified: country "86", phone as typed. */
    public void show(Context context) {
        final EditText etPhone = new EditText(context);
        etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        etPhone.setHint("请输入手机号");
        new AlertDialog.Builder(context)
                .setTitle("验证手机号")
                .setView(etPhone)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("country", "86");
                        data.put("phone", etPhone.getText().toString().trim());
                        callback.afterEvent(SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE, SMSSDK.RESULT_COMPLETE, data);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
