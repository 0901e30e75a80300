/*
 * Posts form parameters, encoded as UTF-8, through the HttpClient shared by App and returns the
 * response body as a UTF-8 string. It returns null on a non-200 status or on any exception.
 */
package com.xy.profit.allian.http;

import com.xy.profit.allian.App;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * 通过应用共用的 HttpClient 提交表单
 */
public class HttpFetcher {

    /**
     * 以表单方式 POST 参数，返回响应内容；任何失败都返回 null。
     */
    public static String fetch(String url, List<NameValuePair> params) {
        try {
            HttpClient client = App.getInstance().getHttpClient();
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // The body of a failed response is consumed so the shared client can release the
                // connection before null is returned.
                EntityUtils.consume(response.getEntity());
                return null;
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
