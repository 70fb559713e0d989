/*
 * Logs each request passing through an OkHttp client, times the rest of the chain and logs the
 * response code and body, returning the response unchanged. POST requests log form fields when the
 * body is a FormBody and headers otherwise; other methods log the URL and the body object.
 */
package com.selrovex.frame.request;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求log拦截器
 *
 *
 */
public class LoggingInterceptor implements Interceptor {

    Context mContext;

    public LoggingInterceptor(Context context) {
        this.mContext = context;
    }

    public LoggingInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Logger.d("request.toString()== " + request.toString());
        // Only FormBody is unpacked: fields log as encoded name=value joined by commas, e.g.
        // a=1,b=2, while multipart and other bodies fall to the headers branch.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    sb.append(body.encodedName(i)).append("=").append(body.encodedValue(i)).append(",");
                }
                if (sb.length() > 0) {
                    // Drops the trailing comma; skipped for an empty form.
                    sb.delete(sb.length() - 1, sb.length());
                }
                Logger.i("请求报文： " + "RequestParams:{" + sb.toString() + "}");
            } else {
                Headers headers = request.headers();
                for (int i = 0; i < request.headers().size(); i++) {
                    String key = headers.name(i);
                    // headers.get returns the last value for a name, so a repeated header logs
                    // that same value each time.
                    String value = headers.get(key);
                    sb.append(key).append(":").append(value);
                    // Also written to standard output, outside Logger.
                    System.out.print("TAG----------->Name:" + key + "------------>Value:" + value + "\n");
                }
                Logger.i("请求报文：" + "Headers:{" + sb.toString() + "}");
            }
        } else {
            // GET等请求没有请求体
            Logger.i("request params==" + request.url() + "\n" + " 参数==" + String.valueOf(request.body()));
        }
        // The elapsed milliseconds cover everything after this interceptor in the chain, including
        // the network exchange.
        long t1 = System.currentTimeMillis();
        Response response = chain.proceed(request);
        long t2 = System.currentTimeMillis();
        Logger.d("----------END---------" + (t2 - t1) + "毫秒----");

        // With Long.MAX_VALUE the whole body is buffered in memory for the log.
        if (response.body() != null) {
            // peekBody reads a copy, so callers still read the body's original bytes.
            String content = response.peekBody(Long.MAX_VALUE).string();
            Logger.d("response: " + response.code() + "\n" + content);
            return response;
        } else {
            return response;
        }
    }
}
