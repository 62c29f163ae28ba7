/*
 * Holds process-wide values shared by the delivery code: a notification channel and notification
 * IDs, integer codes and string names. Most are static final, but the color values, the review
 * count, several names and the dialog flag are plain statics that any code can reassign at run
 * time and that return to these initial values when the process restarts.
 */
package com.velsalor.driver.delivery.fuselocation;

public class Constant {

    /**
     * A static final primitive or String with a constant initializer is inlined into the classes
     * that read it, so changing it needs those classes recompiled; the boxed Integer fields below
     * are not inlined.
     */
    public static final boolean OFF_LINE_MODE_ENABLED = false;
    public static final String MY_DRIVER = "com.my.driver";
    public static final String S_DRIVE = "com.velsalor.driver";

    /**
     * LocationServiceCheckReceiver compares these with the "messageId" extra to tell which warning
     * a broadcast dismisses.
     */
    public static final Integer INTERNET_OFF_NOTIFICATION_ID = 1;
    public static final Integer SCREEN_OFF_NOTIFICATION_ID = 2;
    /**
     * Shares the value 2 with SCREEN_OFF_NOTIFICATION_ID.
     */
    public static final Integer WAITING_ORDER_NOTIFICATION = SCREEN_OFF_NOTIFICATION_ID;

    public static final String NEW_MESSAGE_CHANNEL_ID = "questtag0001";
    public static final String NEW_MESSAGE_CHANNEL_NAME = "On Duty Message";
    /**
     * The receiver cancels this ID when either warning is dismissed.
     */
    public static final int NEW_MESSAGE_NOTIFICATION_ID = 1956;
    public static final int CUSTOM_SOUND_NOTIFICATION_ID = 1957;

    public static final int UPDATE_ORDER_STATUS = 1223;

    public static final int BACK_STATUS_TO_PICKUP = 1224;
    public static final int BACK_STATUS_TO_ACCEPTED = 1225;

    public static final int UPDATE_ORDER_COMPLETED = 1226;

    public static String PRIMARY_COLOR_VALUE = "#000000";
    public static String SECONDARY_COLOR_VALUE = "#000000";
    public static int REVIEW_DIALOG_SHOW_COUNT = 50;
    public static String COMPLETED_ORDER_COUNT = "completed_order_count";
    public static boolean IS_REVIEW_DIALOG_OPENED = false;
    public static String ONCE_GIVEN_RATING = "once_given_rating";
    public static String READY_TO_PICKUP="READY_TO_PICKUP";

    public static final String SHIFT_ID = "shift_id";
    public static final String CAMERA = "camera";
    public static final String GALLERY = "gallery";
    public static final String BOTH = "both_pod";
    public static final String RETAKE = "retake";
    public static final String PreferenceOrderId = "orderId";



    public static String IS_APP_KILLED = "is_app_killed";
   public static final String ROUTE_OPTIMIZED = "route_optimized";
   public static final int DISPATCH_NUMBER_EDIT = 3327;
   public static final String PRIMARY_COLOR = "primary_color";
   public static final String ENJOYING_APP = "enjoying_app";
   public static final String SECONDARY_COLOR = "secondary_color";
   public static final String FROM = "from";
   public static final String YES_ENJOYING = "yes_enjoying";
   public static final String NOT_REALLY_ENJOYING = "not_really_enjoying";
   public static final String USER_PROFILE_PATH = "user_profile_path";
   public static final String SHOW_DRIVER_EARNING = "show_driver_earning";
   public static final String DISPATCH_NUMBER = "dispatcher_number";
   public static final String OPTIMIZED_NUMBER = "optimized_number";
   public static final String ACCOUNT_PLAN = "account_plan";
   public static final String STARTER="STARTER";

}
