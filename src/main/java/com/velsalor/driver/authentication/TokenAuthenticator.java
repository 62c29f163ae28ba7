/*
 * Answers OkHttp authentication challenges by trading the stored refresh token for a new access
 * token and replaying the failed request with it. It acts only on requests that carried an
 * Authorization header starting with "Bearer ", and it counts replays in a RetryCount header to
 * cap them. On success it saves the new token and reconnects the chat socket. When the refresh
 * call returns an unsuccessful body, it logs the user out and opens the login screen on a cleared
 * task. Returning null tells OkHttp to stop and deliver the original response.
 */
package com.velsalor.driver.authentication;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.velsalor.driver.ChatHelper;
import com.velsalor.driver.DeliveryApplication;
import com.velsalor.driver.LoginActivity;
import com.velsalor.driver.util.FunctionsNew;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

public class TokenAuthenticator implements Authenticator {
    Context context;
    private final Application application;

    public TokenAuthenticator(Context context) {
        this.context = context;
        application = (Application) context.getApplicationContext();
    }

    @Override public Request authenticate(Route route, Response response) throws IOException {

        // Serializes concurrent challenges on this authenticator, so refresh calls and token saves
        // from parallel requests don't interleave.
        synchronized (this) {

            // We need to have a token in order to refresh it.
            if (!isRequestRequiresAuth(response))
                return null;

            //If the request has already been retried twice, give up.
            int retryCount = retryCount(response.request());
            // A missing header counts as 0, so 0+1=1 passes and the replay carries RetryCount 1. A
            // header of 1 gives 2 and still passes. A header of 2 gives 3 > 2 and stops.
            if (retryCount + 1 > 2) {
                return null;
            }


            SessionManager manager = new SessionManager(context);

            String refreshToken = manager.fetchRefreshToken();
            if (refreshToken == null)
                return null;

            // Requires the application context to be a DeliveryApplication. This cast sits outside
            // the try, so a mismatch throws out of authenticate.
            DeliveryApplication deliveryApplication = (DeliveryApplication) context.getApplicationContext();
            // Try to get a new token from API and save it
            Call<RefreshTokenResponse> refreshTokenSync = deliveryApplication.getService().getNewAccessToken(manager.fetchRefreshToken());

            try {
                // execute() runs the refresh synchronously on the OkHttp thread that is handling
                // the challenge. Retrofit gives a null body for a non-2xx reply, which falls
                // through to the final return null.
                RefreshTokenResponse refreshTokenResponse = refreshTokenSync.execute().body();

                if (refreshTokenResponse != null && refreshTokenResponse.isSuccessful() && refreshTokenResponse.accessToken != null) {
                    manager = new SessionManager(context);
                    manager.saveAccessToken(refreshTokenResponse.accessToken);

                    // Re-connecting the socket
                    ChatHelper.reConnect(application);

                    // Try again the request that failed with an access token
                    //Add the count header so we don't retry indefinitely
                    return response.request()
                            .newBuilder()
                            .header("RetryCount", (retryCount + 1) + "")
                            .header("Authorization", "bearer " + refreshTokenResponse.accessToken)
                            .build();
                } else if (refreshTokenResponse != null && !refreshTokenResponse.isSuccessful()) {

                    // This branch casts the passed context itself, not its application context, so
                    // it requires the constructor to have received the DeliveryApplication.
                    FunctionsNew.setPrefData("user_profile_path", "", context);

                    ((DeliveryApplication) context).logOutAccount();

                    // NEW_TASK is needed to start an activity from a non-activity context.
                    // CLEAR_TASK drops the existing back stack, so the user can't return to
                    // signed-in screens.
                    context.startActivity(new Intent(context, LoginActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                    return null;
                }

            } catch (Exception e) {
                // Any failure, network or parsing, abandons the replay rather than throwing from
                // the authenticator.
                e.printStackTrace();
                return null;
            }

            // Reached when the body is null, or when it is successful but carries no accessToken.
            return null;
        }
    }

    /**
     * The prefix match is case-sensitive and needs the trailing space.
     */
    private boolean isRequestRequiresAuth(Response response) {
        String header = response.request().header("Authorization");
        return (header != null && header.startsWith("Bearer "));
    }

    /**
     * A non-numeric RetryCount value makes parseInt throw NumberFormatException, and that
     * exception propagates out of authenticate.
     */
    private int retryCount(Request request) {
        String header = request.header("RetryCount");
        if (header != null)
            return Integer.parseInt(header);

        return 0;
    }
}
