/*
 * Base RxJava observer for network calls whose subclasses supply onNext. It opens the private
 * "MyPrefs" preferences when constructed. On an error whose message is exactly "403 Forbidden" or
 * "401 Unauthorized", it empties the stored user_profile_path.
 */
package com.velsalor.driver.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsalor.driver.util.FunctionsNew;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ResponseObserver<T> implements Observer<T> {

    final Context mContext;

    /* User Preferences */
    public final String MyPREFERENCES = "MyPrefs";
    public SharedPreferences sharedpreferences;

    public ResponseObserver(Context context) {
        mContext = context;

        /* Get User Preferences */
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // Any exception raised while clearing is swallowed, so onError does not throw.
        try {
            if (e != null && e.getMessage() != null) {
                // Only the full message text is compared, so any other wording leaves the stored
                // path as it is.
                if (e.getMessage().equals("403 Forbidden") || e.getMessage().equals("401 Unauthorized")) {
                    FunctionsNew.setPrefData("user_profile_path", "", mContext);
                }
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void onComplete() {
    }
}
