/*
 * Retrofit interface for the dispatch server. Each method maps to one path and HTTP verb, and
 * Retrofit generates the implementation. Every call except getNewAccessToken returns an RxJava
 * Observable of StandardResponse or a subclass. getNewAccessToken returns a plain Call that the
 * caller runs itself. The calls cover a driver's work: sign in, start a shift, list and accept
 * orders, report pickup, arrival and delivery, upload proof pictures, end the shift and sign out.
 * Several paths have two or three methods that differ only in which optional fields they send.
 */
package com.velsalor.driver.service;

import com.google.gson.JsonObject;
import com.velsalor.driver.authentication.RefreshTokenResponse;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.model.orderdetail.OrderDetailResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit API definition for the dispatch web service
 */
public interface DeliveryService {

    String API_URL = "https://dispatch.delivery-app.example/";
    String STAGING_URL = "https://staging.delivery-app.example/";

    /**
     * The base URL all calls use. Assigning STAGING_URL here sends every call to the other host
     * instead. The paths below begin with a slash, so Retrofit resolves them against the host root
     * and drops any path in the base URL.
     */
    String CURRENT_BASE_URL = API_URL;


    /**
     * Form-encoded sign-in that also sends OS and device strings. The reply, LoginResponse,
     * carries the tokens and the company settings.
     */
    @POST("/mobile/carrier/signIn")
    @FormUrlEncoded
    Observable<LoginResponse> login(@Field("email") String email,
                                    @Field("password") String password,
                                    @Field("os_info") String os_info,
                                    @Field("device") String deviceInfo);

    @FormUrlEncoded
    @POST("/mobile/carrier/forgotPassword")
    Observable<StandardResponse> forgotPassword(@Field("email") String email);

    @GET("/mobile/carrier/profile")
    Observable<ProfileResponse> getProfileInfo();

    /**
     * Sends the refresh token as a query parameter. It returns a Call rather than an Observable,
     * so the caller runs it with execute or enqueue.
     */
    @GET("/mobile/carrier/refresh/access-token")
    Call<RefreshTokenResponse> getNewAccessToken(@Query("refreshToken") String refreshToken);

    @POST("/mobile/carrier/send-eta-page")
    Observable<StandardResponse> notifyCustomer();

    @GET("/mobile/carrier/shift/performance")
    Observable<PerformanceResponse> getPerformanceData(@Query("startDate") String startDate,
                                                       @Query("endDate") String endDate,
                                                       @Query("option") String option);


    @GET("/mobile/carrier/shift/performance")
    Observable<PerformanceResponse> getPerformanceDataWithoutEndDate(@Query("startDate") String startDate,
                                                       @Query("option") String option);


    /**
     * The ProfileData object becomes the request body through the converter.
     */
    @PUT("/mobile/carrier/update/profile")
    Observable<StandardResponse> updateProfileInfo(@Body ProfileData requestBody);

    /**
     * Sends two image names as form fields; no file travels in this request.
     */
    @FormUrlEncoded
    @PUT("/mobile/carrier/update/profile-pic")
    Observable<UpdatepropicResponse> updateProfilePicture(@Field("original_image_name") String originalImageName,
                                                          @Field("thumbnail_image_name") String thumbnailImageName);

    /**
     * Multipart request in which each password is its own RequestBody part rather than a form
     * field.
     */
    @Multipart
    @PUT("/mobile/carrier/update/password")
    Observable<StandardResponse> updatePassword(@Part("new_password") RequestBody new_password,
                                                @Part("old_password") RequestBody old_password);


    @FormUrlEncoded
    @POST("/mobile/carrier/shift/start")
    Observable<BeginShiftResponse> beginShift(@Field("carrier_id") String driverId);

    @GET("/mobile/carrier/check/shift")
    Observable<ShiftResponse> getShiftId();

    /**
     * The shift id goes into the path; beginShift and getShiftId both return one.
     */
    @PUT("/mobile/carrier/shift/end/{shift_id}")
    Observable<StandardResponse> endShift(@Path("shift_id") String shiftId);


    /**
     * Sends the refresh token in the form body when signing out.
     */
    @FormUrlEncoded
    @POST("/mobile/carrier/signOut")
    Observable<StandardResponse> logout(@Field("refreshToken") String refreshToken);

    @GET("/mobile/carrier/order/not-accepted")
    Observable<DeliveryResponse> newDeliveryList();

    @GET("/mobile/carrier/check/deleted")
    Observable<StandardResponse> checkDriverActive();

    @GET("/mobile/carrier/order/assigned")
    Observable<DeliveryResponse> assignedDeliveryList();

    @GET("/mobile/carrier/completed-orders")
    Observable<CompletedResponse> completedDeliveryList();

    /**
     * Accept and reject both put the order id in the path and send a BodyDataOrder as the body.
     */
    @POST("/mobile/accept-and-start-order/{orderId}")
    Observable<StandardResponse> acceptOrder(@Path("orderId") long id,
                                             @Body BodyDataOrder bodyDataOrder);

    @POST("/mobile/reject-order/{orderId}")
    Observable<StandardResponse> rejectOrder(@Path("orderId") long id,
                                             @Body BodyDataOrder bodyDataOrder);

    /**
     * Two methods hit this path. This one sends numeric coordinates. finishDeliveryCall sends them
     * as strings and adds the pickup, arrival and delivery time fields.
     */
    @FormUrlEncoded
    @POST("/mobile/deliver-order")
    Observable<StandardResponse> finishDelivery(@Field("order_id") long id,
                                                @Field("want_current_order_data") String want_current_order_data,
                                                @Field("latitude") double latitude,
                                                @Field("longitude") double longitude);

    @FormUrlEncoded
    @POST("/mobile/deliver-order")
    Observable<StandardResponse> finishDeliveryCall(@Field("order_id") long id,
                                                    @Field("want_current_order_data") String want_current_order_data,
                                                    @Field("latitude") String latitude,
                                                    @Field("longitude") String longitude,
                                                    @Field("pickup_time") String pickup_time,
                                                    @Field("arrived_time") String arrived_time,
                                                    @Field("delivery_time") String delivery_time);

    /**
     * arrivedAtDestinationCall below posts to the same path and adds pickup_time and arrived_time.
     */
    @FormUrlEncoded
    @POST("/mobile/arrived-destination")
    Observable<StandardResponse> arrivedAtDestination(@Field("order_id") long id,
                                                      @Field("latitude") String latitude,
                                                      @Field("longitude") String longitude,
                                                      @Field("want_current_order_data") String want_current_order_data);

    @FormUrlEncoded
    @POST("/mobile/arrived-destination")
    Observable<StandardResponse> arrivedAtDestinationCall(@Field("order_id") long id,
                                                          @Field("latitude") String latitude,
                                                          @Field("longitude") String longitude,
                                                          @Field("want_current_order_data") String want_current_order_data,
                                                          @Field("pickup_time") String pickup_time,
                                                          @Field("arrived_time") String arrived_time);


    /**
     * pickedUpDeliveryCall below posts to the same path and adds pickup_time.
     */
    @FormUrlEncoded
    @POST("/mobile/pickedup-order/v.1")
    Observable<StandardResponse> pickedUpDelivery(@Field("order_id") long id,
                                                  @Field("latitude") String latitude,
                                                  @Field("longitude") String longitude,
                                                  @Field("want_current_order_data") String want_current_order_data);

    @FormUrlEncoded
    @POST("/mobile/pickedup-order/v.1")
    Observable<StandardResponse> pickedUpDeliveryCall(@Field("order_id") long id,
                                                      @Field("latitude") String latitude,
                                                      @Field("longitude") String longitude,
                                                      @Field("want_current_order_data") String want_current_order_data,
                                                      @Field("pickup_time") String pickup_time);

    /**
     * Three methods post to failed-delivery. This one sends a note, failedDeliveryOffline sends a
     * failure time, and pictureUploadFailed sends a picture file together with a note.
     */
    @Multipart
    @POST("/mobile/failed-delivery")
    Observable<StandardResponse> failedDelivery(@Part("order_id") long id,
                                                @Part("failedDeliveryNote") RequestBody failedDeliveryNote);

    @Multipart
    @POST("/mobile/failed-delivery")
    Observable<StandardResponse> failedDeliveryOffline(@Part("order_id") long id,
                                                       @Part("failedDeliveryTime") RequestBody failedDeliveryTime);


    /**
     * Neither multi-order call sends any path value, field or body.
     */
    @POST("/mobile/accept-multi-order")
    Observable<StandardResponse> updateAllOrder();

    @POST("/mobile/pickedup-multi-order")
    Observable<StandardResponse> pickUpOrder();

    /**
     * Sends the FCM registration token together with the carrier id.
     */
    @FormUrlEncoded
    @PUT("/mobile/fcm/editToken")
    Observable<StandardResponse> updateFCMRegistrationToken(@Field("carrier_id") String carrier_id,
                                                            @Field("token") String token);


    /**
     * Reports the driver's position as numeric coordinates, with the carrier and company ids, a
     * gap time string and a token.
     */
    @FormUrlEncoded
    @POST("/mobile/carrier/update-location")
    Observable<UpdateLocationResponse> updateLocation(@Field("carrier_id") String driverId,
                                                      @Field("company_id") String companyId,
                                                      @Field("latitude") double latitude,
                                                      @Field("longitude") double longitude,
                                                      @Field("gap_time_location") String time,
                                                      @Field("token") String token);

    @GET("/mobile/order/detail/{orderId}")
    Observable<OrderDetailResponse> getOrderDetails(@Path("orderId") long orderId);


    @FormUrlEncoded
    @PUT("/mobile/order/update/cashtip/{orderId}")
    Observable<StandardResponse> addTip(@Path("orderId") long orderId,
                                        @Field("cash_tip") String tipAmount);

    /**
     * The caller builds the JsonObject body, so its keys are not fixed by this interface.
     */
    @POST("/mobile/order/update/v2/{orderId}")
    Observable<StandardResponse> updatePODUrls(@Path("orderId") long orderId,
                                               @Body JsonObject urlObject);

    /**
     * The file name travels in the path. The String parameter named empty is the request body.
     * backToPickUp, backToAccept and updateFeedback use the same pattern.
     */
    @PUT("/mobile/order/update/signature/{orderId}/{fileName}")
    Observable<StandardResponse> updateSignaturePic(@Path("orderId") long orderId,
                                                    @Path("fileName") String signatureFileName,
                                                    @Body String empty);

    /**
     * This path names the arrived time of the order; backToAccept below names the picked-up time.
     */
    @PUT("/mobile/remove/active-order/arrived-time/{orderId}")
    Observable<StandardResponse> backToPickUp(@Path("orderId") long orderId,
                                              @Body String empty);

    @PUT("/mobile/remove/active-order/pickedup-time/{orderId}")
    Observable<StandardResponse> backToAccept(@Path("orderId") long orderId,
                                              @Body String empty);

    @FormUrlEncoded
    @PUT("/mobile/save-signature-location/{orderId}")
    Observable<StandardResponse> updateSignatureLocation(@Field("latitude") String latitude,
                                                         @Field("longitude") String longitude,
                                                         @Path("orderId") long orderId);

    /**
     * Uploads one file together with a type part. The reply's filePath gives where the file was
     * stored.
     */
    @Multipart
    @POST("/mobile/image/s3/upload")
    Observable<PicuploadResponse> pictureUpload(@Part("type") RequestBody type,
                                                @Part MultipartBody.Part file);

    @Multipart
    @POST("/mobile/failed-delivery")
    Observable<StandardResponse> pictureUploadFailed(@Part("order_id") long id,
                                                     @Part MultipartBody.Part file,
                                                     @Part("failedDeliveryNote") RequestBody failedDeliveryNote);


    /**
     * The star rating is an int placed in the path, next to the order id.
     */
    @PUT("/mobile/order/update/feedback/{orderId}/{feedback}")
    Observable<StandardResponse> updateFeedback(@Path("orderId") long id, @Path("feedback") int stars, @Body String body);

    /**
     * Form-encoded call that sends the signature file name and a delivery note as fields, not path
     * parts.
     */
    @FormUrlEncoded
    @PUT("/mobile/order/update/{orderId}")
    Observable<StandardResponse> updateSignaturePicCall(@Path("orderId") long orderId,
                                                        @Field("signatureFileName") String signatureFileName,
                                                        @Field("deliveryNote") String deliveryNote);

    @FormUrlEncoded
    @PUT("/mobile/order/update/delivery-note/{orderId}")
    Observable<StandardResponse> podApi(@Path("orderId") long orderId, @Field("deliveryNote") String deliveryNote);

}
