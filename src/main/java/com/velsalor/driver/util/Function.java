/*
 * Static helpers for a network check, boolean preferences, an animated message banner and date
 * reformatting. The network check needs an active connected network and also the application
 * object's isInternetAvailable flag. showHideMessage toggles a banner using two shared static
 * fields: a call shows it, and 2000 ms after the show animation ends the banner's delayed call
 * hides it, unless a newer message has replaced that call. Each boolean preference is kept in its
 * own private preferences file named after its key.
 */
package com.velsalor.driver.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velsalor.driver.DeliveryApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Function {

    /**
     * Shared by every showHideMessage call. True means the next call shows the message; false
     * means a message is shown and its delayed call hides it.
     */
    static boolean flag = true;

    /**
     * The delayed call of the message shown last. A newer message replaces it, so the delayed call
     * of an older one does nothing.
     */
    static Runnable hide;

    /**
     * Returns false for a null context before any cast is made.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean device_connected_to_network = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            device_connected_to_network = networkInfo != null && networkInfo.isConnected();
        }
        if (!device_connected_to_network)
            return false;
        else {
            // This line is reached only after a connected network is found, so context is non-null
            // here. The cast assumes the application context is a DeliveryApplication, and its
            // isInternetAvailable flag decides the result.
            DeliveryApplication app = (DeliveryApplication) context.getApplicationContext();
            return app.isInternetAvailable;
        }
    }

    /**
     * Writes synchronously with commit into a preferences file whose name equals the key.
     */
    public static void setBooleanPref(String key,
                                      boolean value, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanpref(String key,
                                         Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        // An unset key reads as true. FunctionsNew.getBooleanPrefData reads the same file and key
        // but defaults to false.
        return sharedPref.getBoolean(key, true);

    }

    /**
     * With flag false and no pending hide, it slides the banner down by its height, fades it out,
     * sets it GONE and sets flag back to true. In any other case it sets the text, slides the
     * banner to 0 and fades it in. When that animation ends, flag turns false and a new hide
     * runnable is posted 2000 ms later.
     */
    public static void showHideMessage(final String msg, final View llCustomToast, final TextView tvMsg) {
        // A pending hide counts as still showing. So a call during the 2-second wait takes the
        // show branch, replaces the text and starts a new timer.
        if (!flag && hide == null) {
            llCustomToast.animate()
                    .translationY(llCustomToast.getHeight())
                    .alpha(0.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            llCustomToast.setVisibility(View.GONE);
                            flag = true;
                        }
                    });
        } else {
            tvMsg.setText(msg);
            llCustomToast.animate()
                    .translationY(0)
                    .alpha(1.0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            llCustomToast.setVisibility(View.VISIBLE);
                            // flag stays true while the show animation runs, so a call during
                            // those 300 ms also shows rather than hides.
                            flag = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            flag = false;
                            // The Handler binds to the looper of the thread that runs the
                            // animation callback.
                            final Handler handler = new Handler();
                            hide = new Runnable() {
                                @Override
                                public void run() {
                                    if (hide != this) return;
                                    // hide is cleared before the recursive call, so that call sees
                                    // flag false and hide null and takes the hide branch. Example:
                                    // A is shown, then B is shown before A's timer fires. A's
                                    // runnable then returns at its check, and only B's runnable
                                    // hides the banner.
                                    hide = null;
                                    showHideMessage(msg, llCustomToast, tvMsg);
                                }
                            };
                            handler.postDelayed(hide, 2000);
                        }
                    });
        }
    }

    /**
     * Parses the input as UTC with inputPatterm and formats it in the device's default zone with
     * outputPatterm. Example: "14:00" with "HH:mm" gives "16:00" on a device two hours ahead of
     * UTC. A parse failure is printed and returns null.
     */
    public static String utcToLocalDate(String inputDateString, String outputPatterm, String inputPatterm) {
        // The input pattern is compiled before the try, so an invalid pattern throws to the caller
        // instead of returning null.
        SimpleDateFormat sdf = new SimpleDateFormat(inputPatterm);
        String output = null;
        try {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(inputDateString);
            SimpleDateFormat df2 = new SimpleDateFormat(outputPatterm);
            df2.setTimeZone(TimeZone.getDefault());
            output = df2.format(date);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return output;
    }

    /**
     * Reformats without any zone change, because both formats use the default zone. Returns null
     * when parsing fails.
     */
    public static String showDate(String inputDateString, String outputPatterm, String inputPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputPattern);
        String output = null;
        try {
            Date date = sdf.parse(inputDateString);
            SimpleDateFormat df2 = new SimpleDateFormat(outputPatterm);
            output = df2.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

}
