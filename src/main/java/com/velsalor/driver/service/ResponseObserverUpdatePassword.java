/*
 * Base RxJava observer whose only built-in reaction is to errors, where it shows a long toast with
 * fixed text. Subscription and completion do nothing, and subclasses supply onNext.
 */
package com.velsalor.driver.service;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ResponseObserverUpdatePassword<T> implements Observer<T> {

    final Context mContext;

    public ResponseObserverUpdatePassword(Context context){
        this.mContext = context;


    }

    @Override
    public void onSubscribe(Disposable d) {

    }


    @Override
    public void onError(Throwable e) {

        Toast.makeText(mContext, "Network connection failed on try, ResponseObserverUpdatePassword onError called",
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onComplete() {

    }
}
