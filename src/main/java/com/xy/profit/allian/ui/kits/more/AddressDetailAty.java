/*
 * Shows one delivery address and lets the user view, edit, add or delete it through the web
 * service. onCreate reads the mode flag and the address fields from the launching intent. initView
 * then wires the buttons and sets whether the inputs take touch focus, and only after that are the
 * stored values copied into the inputs. The modify button first switches view mode to edit mode; a
 * later press validates the five fields and passes them to saveAddress, while the delete button
 * calls deleteAddress. Both requests go through the app-wide queue and close the screen when the
 * server answers with flag success.
 */
package com.xy.profit.allian.ui.kits.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.StringUtils;
import com.xy.profit.allian.utils.AppConfig;

import org.json.JSONObject;

public class AddressDetailAty extends BaseActivity {
    private EditText nameInput;
    private EditText telInput;
    private EditText postcodeInput;
    private TextView areaText;
    private EditText detailInput;

    /**
     * Id of the address on screen. onCreate overwrites this default with the intent's id extra,
     * and the add path from the list screen passes no id.
     */
    private String addressId = "";
    private String receiverName;
    private String receiverTel;
    private String postcode;
    private String area;
    private String detail;
    /**
     * Default-address flag carried over from the list screen; saveAddress sends 0 in its place
     * when it is empty.
     */
    private String isSelect;
    /**
     * Screen mode: 0 and 1 start read-only, any other value opens the add form (the list screen
     * passes 2). onCreate replaces this default with the _type extra before initView reads it.
     */
    private String openType = "0";

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
        findViewById(R.id.deleteAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Delete does nothing without an id, so an address that was never saved cannot be
                // sent for deletion.
                if(!StringUtils.isEmpty(addressId)) {
                    deleteAddress(addressId);
                }
            }
        });
        nameInput = (EditText)findViewById(R.id.etName);
        telInput = (EditText)findViewById(R.id.etTel);
        postcodeInput = (EditText)findViewById(R.id.etPostcode);
        areaText = (TextView)findViewById(R.id.tvArea);
        detailInput = (EditText)findViewById(R.id.etDetail);

        //如果是查看或修改地址
        if(openType.equals("0") || openType.equals("1")) {
            nameInput.setFocusableInTouchMode(false);
            telInput.setFocusableInTouchMode(false);
            postcodeInput.setFocusableInTouchMode(false);
            detailInput.setFocusableInTouchMode(false);
        } else {
            //如果是添加收货地址
            nameInput.setFocusableInTouchMode(true);
            telInput.setFocusableInTouchMode(true);
            postcodeInput.setFocusableInTouchMode(true);
            detailInput.setFocusableInTouchMode(true);
            ((TextView)findViewById(R.id.modBtn)).setText("保存");
        }
        // One button does two jobs. In mode 0 its first press unlocks the fields and moves to mode
        // 1; in any other mode every press validates and saves.
        findViewById(R.id.modBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(openType.equals("0")) {
                    openType = "1";
                    nameInput.setFocusableInTouchMode(true);
                    telInput.setFocusableInTouchMode(true);
                    postcodeInput.setFocusableInTouchMode(true);
                    detailInput.setFocusableInTouchMode(true);

                    ((TextView)findViewById(R.id.modBtn)).setText("保存");
                } else {
                    // Values are trimmed, so a field holding only spaces fails the empty check
                    // below. The checks run in screen order and stop at the first empty field with
                    // a toast naming it.
                    String name = nameInput.getText().toString().trim();
                    String tel = telInput.getText().toString().trim();
                    String postcode = postcodeInput.getText().toString().trim();
                    // The area TextView is filled from the area extra in onCreate rather than
                    // typed into.
                    String area = areaText.getText().toString().trim();
                    String detail = detailInput.getText().toString().trim();
                    if(StringUtils.isEmpty(name)) {
                        AppConfig.showActivityToast(AddressDetailAty.this, "收件人不能为空");
                        return;
                    }
                    if(StringUtils.isEmpty(tel)) {
                        AppConfig.showActivityToast(AddressDetailAty.this, "联系电话不能为空");
                        return;
                    }
                    if(StringUtils.isEmpty(postcode)) {
                        AppConfig.showActivityToast(AddressDetailAty.this, "邮编不能为空");
                        return;
                    }
                    if(StringUtils.isEmpty(area)) {
                        AppConfig.showActivityToast(AddressDetailAty.this, "地区不能为空");
                        return;
                    }
                    if(StringUtils.isEmpty(detail)) {
                        AppConfig.showActivityToast(AddressDetailAty.this, "街道地址不能为空");
                        return;
                    }
                    // These locals shadow the fields of the same names, so the edited values are
                    // sent, not the ones that came with the intent.
                    saveAddress(addressId, name, tel, postcode, area, detail);
                }
            }
        });
    }

    //删除地址
    private void deleteAddress(String id) {
        // Parameters travel in the query string of a POST with no body, and Uri.Builder
        // percent-encodes each value.
        Uri.Builder builder = Uri.parse("http://api.example/service/index.php?r=webService/delAddress").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("id", id);
        // A success flag toasts and closes the screen; any other flag shows the server's msg. A
        // missing flag or msg key throws JSONException, which is only printed.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("flag").equals("success")) {
                                AppConfig.showActivityToast(AddressDetailAty.this, "删除成功");
                                finish();
                            } else {
                                String msg    = jsonObject.getString("msg");
                                AppConfig.showActivityToast(AddressDetailAty.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppConfig.showActivityToast(AddressDetailAty.this, "请求失败!");
            }
        });
        // 5000 ms timeout with one retry. Volley grows the timeout by 5000 × 1.0 on retry, so the
        // second attempt waits up to 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        App.getInstance().addRequest(request);
    }


    //保存地址
    private void saveAddress(String addressId, String name, String tel, String postcode, String area, String detail) {
        // The addAddress endpoint serves both new and existing addresses; address_id is appended
        // only when addressId passes the non-empty check.
        Uri.Builder builder = Uri.parse("http://api.example/service/index.php?r=webService/addAddress").buildUpon();
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");
        builder.appendQueryParameter("member_id", AppConfig.userId);
        if(!StringUtils.isEmpty(addressId)) {
            builder.appendQueryParameter("address_id", addressId);
        }
        builder.appendQueryParameter("name", name);
        builder.appendQueryParameter("tel", tel);
        builder.appendQueryParameter("postcode", postcode);
        builder.appendQueryParameter("area", area);
        builder.appendQueryParameter("detail", detail);
        // Is_select is sent on every save, falling back to 0 when the screen was opened without
        // it.
        builder.appendQueryParameter("is_select", StringUtils.isEmpty(isSelect) ? "0" : isSelect);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("flag").equals("success")) {
                                AppConfig.showActivityToast(AddressDetailAty.this, "添加成功");
                                finish();
                            } else {
                                String msg    = jsonObject.getString("msg");
                                AppConfig.showActivityToast(AddressDetailAty.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                AppConfig.showActivityToast(AddressDetailAty.this, "请求失败!");
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        App.getInstance().addRequest(request);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initView, because initView branches on openType.
        // setContentView must also come before initView so that findViewById finds the views.
        openType = getIntent().getStringExtra("_type");
        addressId = getIntent().getStringExtra("id");
        receiverName = getIntent().getStringExtra("name");
        receiverTel = getIntent().getStringExtra("tel");
        postcode = getIntent().getStringExtra("postcode");
        area = getIntent().getStringExtra("area");
        detail = getIntent().getStringExtra("detail");
        isSelect = getIntent().getStringExtra("is_select");
        setContentView(R.layout.ui_user_address_detail);
        initView();
        // Inputs are filled only after initView, because initView is where they are assigned.
        nameInput.setText(receiverName);
        telInput.setText(receiverTel);
        postcodeInput.setText(postcode);
        areaText.setText(area);
        detailInput.setText(detail);
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
