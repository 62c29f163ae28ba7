/*
 * Adds headers to every outgoing OkHttp request: it always asks for JSON and, when a non-empty
 * access token is stored, sets it as a Bearer Authorization header before passing the request down
 * the chain.
 */
package com.velsalor.driver.authentication;

import com.velsalor.driver.DeliveryApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpInterceptor implements Interceptor {
    DeliveryApplication application;

    public HttpInterceptor(DeliveryApplication application) {
        this.application = application;
    }

    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // A fresh SessionManager is built on each call, so the token is read when each request is
        // sent and a token saved by a refresh is picked up by the next request.
        SessionManager manager = new SessionManager(application);

        Request.Builder builder = request.newBuilder();
        builder.header("Accept", "application/json");
        setAuthHeader(builder, manager.fetchAccessToken()); //Override any existing authorization header

        request = builder.build();
        return chain.proceed(request);
    }

    private void setAuthHeader(Request.Builder builder, String accessToken) {
        // With a null or empty token no Authorization header is set, so the request keeps any
        // Authorization value it already carried.
        if (accessToken != null && !accessToken.isEmpty()) {
            builder.header("Authorization", String.format("Bearer %s", accessToken));
        }
    }
}
