/*
 * Static helpers shared by screens. String, int and boolean preferences are each stored in a
 * private preferences file named after the key. Other helpers request runtime permissions, hide
 * the keyboard, build bottom and centred dialogs from layouts, shorten a name, delete or save JPEG
 * images in the external pod_images folder, and mirror a slide offset when Arabic is selected. The
 * user_profile_path string is special: when its stored value is empty, reads fall back to
 * YDelegate.tempUserProfilePath.
 */
package com.velsalor.driver.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.velsalor.driver.LanguageChooseActivity;
import com.velsalor.driver.R;
import com.velsalor.driver.YDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class FunctionsNew {

    /**
     * A missing key reads as the empty string. key must be non-null, because key.equals is called
     * on it.
     */
    public static String getPrefData(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        String pref = sharedPref.getString(key, "");
        // For user_profile_path only, an empty stored value is replaced by
        // YDelegate.tempUserProfilePath when that is non-empty. So after ResponseObserver clears
        // the path on a 401 or 403, reads still return the temporary path if one is set.
        if (key.equals("user_profile_path") && pref.equals("") && !YDelegate.tempUserProfilePath.equals("")){
            pref = YDelegate.tempUserProfilePath;
        }
        return pref;
    }

    /**
     * A null context is ignored. The write uses apply, so it reaches disk asynchronously, unlike
     * the int and boolean setters, which commit synchronously.
     */
    public static void setPrefData(String key, String value, Context context) {
        if (context!=null){
            SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static Integer getPrefIntData(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An unset key reads as 0, returned boxed as an Integer.
        return sharedPref.getInt(key, 0);
    }

    public static void setPrefIntData(String key, Integer value, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // putInt unboxes value, so passing null throws a NullPointerException.
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setBooleanPrefData(String key, boolean value, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanPrefData(String key, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // An unset key reads as false.
        return sharedPref.getBoolean(key, false);
    }

    /**
     * From Android 13 (TIRAMISU) it asks for the camera only. Earlier versions also ask for read
     * and write external storage. Both paths use request code 1, and the answer arrives in the
     * activity's onRequestPermissionsResult.
     */
    public static void checkPermissionCameraGallery(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.CAMERA
                    },
                    1
            );
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    1
            );
        }
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. Nothing happens when no
     * view holds focus.
     */
    public static void hideKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Reuses the dialogue_call layout: it relabels the call and text rows for the dispatcher and
     * hides the pickup row. The dialog is full width and anchored to the bottom. It cannot be
     * cancelled by back or an outside tap, so only its rows close it.
     */
    @SuppressLint("MissingPermission")
    public static void callDispatcherDialog(Context mContext, String dispatcher) {

        final Dialog mDialog = new Dialog(mContext, R.style.anim_dialogue);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialogue_call);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ConstraintLayout cl_call_customer = mDialog.findViewById(R.id.cl_call_customer);
        ConstraintLayout cl_call_pickup = mDialog.findViewById(R.id.cl_call_pickup);
        ConstraintLayout cl_text_customer = mDialog.findViewById(R.id.cl_text_customer);
        ConstraintLayout cl_cancel = mDialog.findViewById(R.id.cl_cancel);

        TextView tv_customer_number = mDialog.findViewById(R.id.tv_customer_number);
        TextView tv_text_customer_number = mDialog.findViewById(R.id.tv_text_customer_number);

        TextView tv_msg_customer_title = mDialog.findViewById(R.id.tv_msg_customer_title);
        TextView tv_customer_title = mDialog.findViewById(R.id.tv_customer_title);

        tv_customer_number.setText(dispatcher);
        tv_text_customer_number.setText(dispatcher);
        tv_customer_title.setText(mContext.getString(R.string.Call_Dispatcher));
        tv_msg_customer_title.setText(mContext.getString(R.string.Text_Dispatcher));
        cl_call_pickup.setVisibility(View.GONE);
        cl_call_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dispatcher, null));
                mContext.startActivity(intent);
                mDialog.dismiss();
            }
        });
        cl_text_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An smsto: URI with an empty sms_body opens a messaging app addressed to the
                // dispatcher. The next step casts mContext to Activity to switch off the
                // transition animation, so mContext must be an Activity.
                Uri uri = Uri.parse("smsto:" + dispatcher);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra("sms_body", "");
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(0, 0);
                mDialog.dismiss();
            }
        });
        cl_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.show();

    }

    /**
     * Shows the text in a centred, full-width dialog. OK and Cancel both only dismiss it, and back
     * or outside taps do not close it.
     */
    public static void showInfoDialog(Context context, String info) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        tv_msg.setText(info);
        btn_ok.setOnClickListener(v -> {
            dialog.dismiss();
        });
        btn_cancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Turns a full name into the first name plus the last name's initial. Example: "ab cd" gives
     * "ab C.", and a single word is returned trimmed.
     */
    public static String getShortName(String fullName) {
        try {
            // Splits on single spaces only, so a double space leaves arr[1] empty and yields just
            // the first name: "ab  cd" gives "ab".
            String[] arr = fullName.trim().split(" ");
            if (arr.length == 1) {
                return arr[0].trim();
            }
            String firstName = arr[0].trim();
            if (arr[1].trim().length()> 0){
                String lastName = arr[1].trim().substring(0, 1).toUpperCase(Locale.ROOT) + ".";
                return firstName + " " + lastName;
            }
            return firstName;
        } catch (Exception ex) {
            return fullName;
        }
    }
    /**
     * A null context returns without showing anything. The negative button only closes the dialog.
     */
    public static void openSettingsDialog(Context context) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.Permission_Needed));
        builder.setMessage(context.getString(R.string.All_the_permission_is_necessary_for_the_app));
        builder.setPositiveButton(R.string.Open_Setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI with the app's own package name opens this app's system details
                // page, where permissions can be granted.
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes the entries directly inside the external pod_images folder and returns true. It
     * returns false when the folder is missing or cannot be listed, or when any exception occurs,
     * such as getExternalFilesDir returning null.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static boolean clearCacheDirPODImages(Context context) {
        try {
            File dir = new File(context.getExternalFilesDir("pod_images").getAbsolutePath());
            if (dir.exists() && dir.listFiles() != null) {
                // listFiles is called again here, and the loop walks that new listing.
                for (File file : dir.listFiles()) {
                    // Subfolders reach delete too, but File.delete removes a directory only when
                    // it is empty. Failed deletes are ignored, and the method still returns true.
                    if (file != null && file.length() >= 0) {
                        file.delete();
                    }
                }
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into pod_images and returns the file's absolute
     * path, or null if creating or writing the file fails.
     */
    public static String SaveImage(Context context, Bitmap finalBitmap) {
        // This call is outside the try, so a null external folder throws to the caller instead of
        // returning null.
        String file_path = context.getExternalFilesDir("pod_images").getAbsolutePath();
        File dir = new File(file_path);
        // mkdir's result is ignored. If the folder still does not exist, createTempFile fails and
        // the method returns null.
        if (!dir.exists()) {
            try {
                dir.mkdir();
            } catch (Exception ignore) {
            }
        }
        try {
            // createTempFile inserts a generated part between "myPic" and ".jpg" and creates a new
            // file, so repeated saves do not overwrite each other.
            File f = File.createTempFile("myPic", ".jpg", dir);
            FileOutputStream fos = new FileOutputStream(f);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves cl_bg sideways by slideOffset times view's width, negated when Arabic is selected so
     * it slides the other way. Example: offset 0.5 and width 400 give 200, or -200 for Arabic.
     */
    public static void setCustomTranslationX(View view, float slideOffset, ConstraintLayout cl_bg, Context context) {
        if (LanguageChooseActivity.isArabicSelected(context))
            cl_bg.setTranslationX(slideOffset * view.getWidth() * -1);
        else
            cl_bg.setTranslationX(slideOffset * view.getWidth());
    }

    /**
     * Same mirrored offset, applied to a RelativeLayout.
     */
    public static void setCustomTranslationX(View view, float slideOffset, RelativeLayout cl_bg, Context context) {
        if (LanguageChooseActivity.isArabicSelected(context))
            cl_bg.setTranslationX(slideOffset * view.getWidth() * -1);
        else
            cl_bg.setTranslationX(slideOffset * view.getWidth());
    }
}
