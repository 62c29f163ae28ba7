/*
 * Collects a drawn signature for one delivery, saves it as an image and passes its file path on.
 * onCreate takes the delivery id from saved state or the launching intent, looks the delivery up
 * through the shared DataSource, binds the views and reads the retake flag, which decides where
 * the complete button sends the saved path. While the screen is started it listens on the
 * DataSource event bus and, when auto accept is on, sends an accept request for a pending
 * delivery.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.widget.SignatureView;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Lets the driver draw a signature for a delivery.
 */
public class SignatureActivity extends MyBaseActivity {
    /**
     * Serves as the intent extra key, the saved-state key and the extra passed on to PODActivity,
     * so all three stay in step.
     */
    public static final String EXTRA_DELIVERY_ID = "delivery_id";
    private static final String TAG = "orders";
    @BindView(R.id.signature_input)
    public SignatureView signatureView;
    @BindView(R.id.ivCancelSign)
    ImageView ivCancelSign;
    @BindView(R.id.tv_complete_order)
    TextView completeOrder;

    /**
     * Static, so it holds the last delivery id opened here for any code that reads it; 0 when
     * neither saved state nor the intent supplies one.
     */
    public static long delivery_id = 0;
    public SharedPreferences sharedpreferences;
    /**
     * Name of the private preferences file that holds secondary_color and auto_accept_status.
     */
    public final String MyPREFERENCES = "MyPrefs";
    Context mContext = this;
    int feedback = 0;
    private Delivery mDelivery;
    private DataSource mDataSource;
    /**
     * Read from the launching intent in onCreate; retake switches processFeedback between
     * returning a result and opening PODActivity.
     */
    private Boolean bothPOD = false, retake = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataSource = DataSource.getInstance();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // SplashActivity routes straight to DeliveryListActivity when this value is 1.
        LoginSignupActivity.begin_shift_mode = 1;

        // Restored state takes priority, so a recreated activity keeps the same delivery even if
        // its intent is stale; a missing key yields 0.
        if (savedInstanceState != null) {
            delivery_id = savedInstanceState.getLong(EXTRA_DELIVERY_ID, 0);
        } else {
            delivery_id = getIntent().getLongExtra(EXTRA_DELIVERY_ID, 0);
        }

        mDelivery = mDataSource.getDriver().getDelivery(delivery_id);
        // An unknown id restarts the delivery list and finishes this screen.
        if (mDelivery == null) {
            DeliveryListActivity.startFresh(this);
            finish();
        }
        setContentView(R.layout.activity_signature);
        ButterKnife.bind(this);

        setupToolbar();

        // The empty-string default means no colour is stored, so the layout's own background
        // stays; a stored value must be a format Color.parseColor accepts.
        if (!sharedpreferences.getString("secondary_color", "").equalsIgnoreCase("")) {
            completeOrder.setBackgroundColor(Color.parseColor(sharedpreferences.getString("secondary_color", "")));
        }

        completeOrder.setOnClickListener(v -> processFeedback(completeOrder));


        bothPOD = getIntent().getBooleanExtra("both_pod", false);
        retake = getIntent().getBooleanExtra("retake", false);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    private void setupToolbar() {
        // A missing toolbar or action bar only prints a stack trace instead of stopping onCreate.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putLong(EXTRA_DELIVERY_ID, mDelivery.id);
    }

    @OnClick(R.id.ivCancelSign)
    public void clearSignPad() {
        // Bound to the cancel icon through the view binding class; wipes the pad so the driver can
        // sign again.
        signatureView.clearDraw();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here and removal in onStop must stay paired, so events reach this screen
        // only while it is started.
        mDataSource.eventBus.register(this);
    }

    @Override
    protected void onStop() {
        mDataSource.eventBus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pending item update
     *
     * @param pendingDeliveryItemEvent the event announcing a pending delivery
     */
    @Subscribe
    public void pendingItemsUpdate(PendingDeliveryItemEvent pendingDeliveryItemEvent) {
        // Checks the static PendingDeliveryItemEvent.delivery field rather than the received event
        // object.
        if (PendingDeliveryItemEvent.delivery != null) {
            if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1"))
                showPendingItemDialog(PendingDeliveryItemEvent.delivery);
        }
    }

    /**
     * Accepts the pending delivery automatically when auto accept is enabled.
     *
     * @param pendingDelivery the pending delivery
     */
    private void showPendingItemDialog(Delivery pendingDelivery) {
        // Captured before the observer is built so onNext can report which delivery was accepted.
        long pendingItemId = pendingDelivery.id;
        // Auto accept counts as on only when the stored string is exactly "1"; any other value or
        // a missing key does nothing.
        if (sharedpreferences.contains("auto_accept_status") && sharedpreferences.getString("auto_accept_status", "").equals("1")) {
            if (Function.isNetworkAvailable(this)) {
                try {
                    DeliveryApplication application = (DeliveryApplication) getApplication();
                    // Success goes to handlePendingItem; errors are left to the base
                    // ResponseObserver handling.
                    ResponseObserver<StandardResponse> observer = new ResponseObserver<StandardResponse>(this) {

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onNext(StandardResponse response) {
                            handlePendingItem(response, pendingItemId, true);
                        }
                    };
                    LoginSignupActivity.flag_popup = 0;

                    JSONObject params = new JSONObject();
                    try {
                        params.put("carrierId", mDataSource.getDriver().id);
                        BodyDataOrder bodyDataOrder = new BodyDataOrder();
                        // The driver id is stored as a string; a non-numeric id throws here, the
                        // inner catch prints it and no request is sent.
                        bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
                        // The request runs on an IO thread and its result is delivered on the main
                        // thread, so the observer can touch the UI.
                        application.getService()
                                .acceptOrder(pendingItemId, bodyDataOrder)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(observer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other failure while setting up the request, such as the cast of the
                    // application, is shown to the driver as a toast.
                    Toast.makeText(SignatureActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SignatureActivity.this, getString(R.string.Please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }


    }

    // Only logs the accepted delivery id.
    private void handlePendingItem(StandardResponse response, long pendingItemId, boolean isAccept) {
        Log.d(TAG, "handlePendingItem: " + pendingItemId);

    }


    /**
     * Location services must be on before anything is saved. The signature bitmap is written
     * through FunctionsNew.SaveImage, and a null path leaves the driver on this screen with the
     * drawing intact.
     */
    public void processFeedback(View v) {
        if (!DeliveryApplication.isLocationEnabled(mContext)) {
            Toast.makeText(mContext, getString(R.string.Please_turn_on_the_location), Toast.LENGTH_SHORT).show();
            return;
        }

        // In retake mode the path goes back to whichever screen started this one for a result, as
        // the "signature" extra with RESULT_OK.
        if (retake) {
            String signaturePath = FunctionsNew.SaveImage(SignatureActivity.this, signatureView.getSignatureBitmap());
            if (signaturePath != null) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("signature", signaturePath);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        } else {
            String signaturePath = FunctionsNew.SaveImage(SignatureActivity.this, signatureView.getSignatureBitmap());
            if (signaturePath != null) {
                // Otherwise the flow continues to PODActivity with the delivery id, feedback 1,
                // the signature path and a "from" tag naming this screen; finishing keeps back
                // from returning to the pad.
                startActivity(new Intent(this, PODActivity.class)
                        .putExtra(EXTRA_DELIVERY_ID, mDelivery.id)
                        .putExtra("feedback", 1)
                        .putExtra("signature", signaturePath).putExtra("from", "SignatureActivity"));
                finish();
            }

        }

    }

}
