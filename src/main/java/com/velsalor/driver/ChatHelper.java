/*
 * Turns the in-app chat entry on or off from the stored account plan and wraps control of the chat
 * WebSocket manager. checkForChatEnablity passes the account_plan preference to ChatUtil and then
 * reads ChatDelegate's enabled flag. When chat is enabled it connects, installs a token-invalid
 * listener and wires the chat entry to open MessageMainActivity; otherwise it hides the entry.
 * connect, reConnect and disconnect each act only while that flag is set and swallow any
 * exception.
 */
package com.velsalor.driver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.ShiftResponse;
import com.velsalor.messages.data.ChatDelegate;
import com.velsalor.messages.data.network.chatserver.WSConnectionManager;
import com.velsalor.messages.utils.ChatUtil;
import com.velsalor.messages.views.activities.MessageMainActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChatHelper {

  public static void checkForChatEnablity(Context context, Application application, SharedPreferences prefs, ConstraintLayout clChat,DrawerLayout drawerLayout) {

      // A missing plan falls back to an empty string, which is still passed to ChatUtil.
      String accountPlan = prefs.getString("account_plan", "");

      // The return value is not used; the branch below reads the enabled flag from ChatDelegate
      // instead.
      ChatUtil.INSTANCE.shouldChatEnable(accountPlan);

      if(ChatDelegate.Companion.getCHAT_ENABLED() ) {

          WSConnectionManager.INSTANCE.connect(application);
          // When the token is reported invalid, the listener requests the shift id through
          // DeliveryService. The reply is ignored, errors get only the base observer's handling,
          // and any exception while setting up the call is swallowed.
          WSConnectionManager.INSTANCE.setTokenInvalidListener(new WSConnectionManager.TokenInvalidListener() {
              @Override
              public void onTokenInvalid() {
                  try{
                      DeliveryApplication app = (DeliveryApplication) application;
                      DeliveryService mService = app.getService();
                      mService.getShiftId()
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .subscribe(new ResponseObserver<ShiftResponse>(application) {
                                  @Override
                                  public void onError(Throwable e) {
                                     super.onError(e);
                                  }

                                  @Override
                                  public void onNext(ShiftResponse shiftResponse) {

                                  }
                              });
                  } catch (Exception e){

                  }

              }
          });
          clChat.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {

                  // Starts the chat activity right away and closes the drawer 600 ms later on the
                  // looper of the click thread; a failure to close the drawer is ignored.
                  new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          try {
                              drawerLayout.closeDrawer(Gravity.START);
                          } catch (Exception e) {

                          }
                      }
                  }, 600);

                  context.startActivity(new Intent(context, MessageMainActivity.class));

              }
          });
      } else {
          // When chat is disabled the entry is hidden and no listener is attached.
          clChat.setVisibility(View.GONE);
      }
    }


  /**
   * Does nothing when chat is disabled, and any exception from the manager is discarded.
   */
  public static void connect(Application application){
   try {
       if(ChatDelegate.Companion.getCHAT_ENABLED()) {
           WSConnectionManager.INSTANCE.connect(application);
       }
   } catch (Exception e){

   }

  }

    public static void reConnect(Application application){
       try {
           if (ChatDelegate.Companion.getCHAT_ENABLED()) {
               WSConnectionManager.INSTANCE.reconnect(application);
           }
       } catch (Exception e){

       }

    }

    public static void disconnect(){
      try {
          if(ChatDelegate.Companion.getCHAT_ENABLED()) {
              WSConnectionManager.INSTANCE.disconnect();
          }
      } catch (Exception e){

      }
    }
}
