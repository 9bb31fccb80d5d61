package com.mellelio.india.host;

import com.mellelio.india.ApplicationClass;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in application (test side) for the start and the tests: the app's ApplicationClass, whose
 * OkHttp client sends the requests meant for Firebase Storage (firebasestorage.googleapis.com) to
 * the storage stand-in (Host.storage()) instead, keeping their path and query. It also names the
 * VM as a device does, so that Retrofit delivers its callbacks on the main thread. Nothing else
 * changes.
 */
public class HostApplication extends ApplicationClass {

    static {
        // Set at class load, before Retrofit first reads it.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public OkHttpClient provideOkHttpClient() {
        return super.provideOkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (request.url().host().equals("firebasestorage.googleapis.com")) {
                            request = request.newBuilder().url(request.url().newBuilder()
                                    .scheme("http").host("127.0.0.1").port(Host.storage().getPort())
                                    .build()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }
}
