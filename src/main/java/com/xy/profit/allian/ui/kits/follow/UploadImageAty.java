/*
 * Lets the user pick one or two screenshots from the gallery and upload them for a task follow-up.
 * onCreate reads the task id, follow log id and required image count from the intent before
 * initViews, which uses that count to decide which slots are clickable. Each slot opens a picker
 * with its index as the request code, and onActivityResult uses that code to store the decoded
 * bitmap and show a preview. Upload first checks that every required slot is filled, then sends
 * each image as a JPEG/Base64 form field. On a "success" flag it returns RESULT_OK with a "result"
 * extra to the caller.
 */
package com.xy.profit.allian.ui.kits.follow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.xy.profit.allian.App;
import com.xy.profit.allian.R;
import com.xy.profit.allian.ui.kits.BaseActivity;
import com.xy.profit.allian.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传任务截图
 */
public class UploadImageAty extends BaseActivity {

    private String taskId;
    private String followLogId;
    /**
     * Number of required screenshots, from the "imagecount" extra and defaulting to 1; only slots
     * below it are used.
     */
    private int imageCount;
    private ImageView[] imageViews = new ImageView[2];
    /**
     * Parallel to imageViews: bitmaps[i] is the image picked for slot i, null until one is chosen.
     */
    private Bitmap[] bitmaps = new Bitmap[2];

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText("上传截图");

        imageViews[0] = (ImageView) findViewById(R.id.ivImage1);
        imageViews[1] = (ImageView) findViewById(R.id.ivImage2);
        for (int i = 0; i < imageViews.length; i++) {
            final int slot = i;
            // With imageCount 1, slot 0 gets a picker and slot 1 is hidden; with 2, both slots are
            // active.
            if (i < imageCount) {
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        // The slot index doubles as the request code so onActivityResult knows
                        // which slot the result belongs to.
                        startActivityForResult(intent, slot);
                    }
                });
            } else {
                imageViews[i].setVisibility(View.GONE);
            }
        }

        findViewById(R.id.btnUpload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks the upload until every required slot has a bitmap, which uploadImages
                // relies on because encodeImage dereferences each one.
                for (int i = 0; i < imageCount; i++) {
                    if (bitmaps[i] == null) {
                        Toast.makeText(getApplicationContext(), "请选择截图", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                uploadImages();
            }
        });
    }

    private String encodeImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 80; NO_WRAP keeps the Base64 text on one line with no newlines inside
        // the form value.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private void uploadImages() {
        Uri.Builder builder = Uri.parse("http://api.example/fishlock/index.php?r=webService/uploadFollowImage").buildUpon();
        builder.appendQueryParameter("member_id", AppConfig.userId);
        builder.appendQueryParameter("appad_id", taskId);
        builder.appendQueryParameter("follow_id", followLogId);
        builder.appendQueryParameter("format", "json");
        builder.appendQueryParameter("nojsoncallback", "1");

        final Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < imageCount; i++) {
            // Field names are 1-based: slot 0 is sent as "image1", slot 1 as "image2".
            params.put("image" + (i + 1), encodeImage(bitmaps[i]));
        }

        // 表单参数由 Volley 按 application/x-www-form-urlencoded 编码
        StringRequest req = new StringRequest(Request.Method.POST, builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success the screen closes with RESULT_OK; otherwise the server's
                            // "msg" is shown and the user can upload again.
                            if (jsonObject.getString("flag").equals("success")) {
                                Intent intent = new Intent();
                                intent.putExtra("result", "success");
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                AppConfig.showActivityToast(UploadImageAty.this, jsonObject.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppConfig.showActivityToast(UploadImageAty.this, "请求失败!");
            }
        }) {
            // Volley calls this to build the POST body and form-encodes the map captured above.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0F));
        App.getInstance().addRequest(req);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, empty results and request codes outside the active slots, so no
        // other result can write into the arrays.
        if (resultCode != RESULT_OK || data == null || data.getData() == null
                || requestCode < 0 || requestCode >= imageCount) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode, and the slot then keeps its
            // previous image.
            if (bitmap != null) {
                bitmaps[requestCode] = bitmap;
                imageViews[requestCode].setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_upload_image);
        taskId = getIntent().getStringExtra("taskid");
        followLogId = getIntent().getStringExtra("followlogid");
        // The extras must be read before initViews, which depends on imageCount.
        imageCount = getIntent().getIntExtra("imagecount", 1);
        initViews();
    }
}
