/*
 * Posts multipart upload parameters with a given cookie store and reports the result to the
 * calling activity. parseCookie turns a "name=value;name2=value2" header string into the cookie
 * store that uploadFileStrengthen expects.
 */
package com.torvora.app.sjkh.util;

import android.content.Context;

import com.torvora.app.sjkh.base.BaseFileUploadCallbackActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 文件上传，结果回调上传Activity的successDo/failDo
 */
public class FileUploadUtil {
    /**
     * One client per instance. Each upload replaces its cookie store.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public FileUploadUtil(Context context) {
    }

    public void uploadFileStrengthen(final Context context, String url, RequestParams params, CookieStore cookieStore) {
        client.setCookieStore(cookieStore);
        // context must be a BaseFileUploadCallbackActivity, or the casts in both callbacks throw
        // ClassCastException.
        client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                ((BaseFileUploadCallbackActivity) context).successDo(statusCode, body == null ? "" : new String(body));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                ((BaseFileUploadCallbackActivity) context).failDo(statusCode, body != null ? new String(body) : String.valueOf(error));
            }
        });
    }

    /**
     * 把 "name=value;name2=value2" 形式的cookie串转为CookieStore
     */
    public static CookieStore parseCookie(Context context, String domain, String path, String cookiestr) {
        BasicCookieStore cookieStore = new BasicCookieStore();
        // A null cookiestr becomes "null", which has no '=', so the store stays empty.
        for (String pair : String.valueOf(cookiestr).split(";")) {
            int index = pair.indexOf('=');
            // Skips pieces without '=' and pieces with an empty name such as "=x". For example,
            // "a=1; b = 2;c" gives only a=1 and b=2.
            if (index > 0) {
                // The split is at the first '=', so "t=a=b" gives the name t and the value "a=b".
                // Names and values are trimmed.
                BasicClientCookie cookie = new BasicClientCookie(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
                // Every cookie gets the same domain and path, whatever page it originally came
                // from.
                cookie.setDomain(domain);
                cookie.setPath(path);
                cookieStore.addCookie(cookie);
            }
        }
        return cookieStore;
    }
}
