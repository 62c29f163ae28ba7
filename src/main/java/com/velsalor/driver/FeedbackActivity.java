/*
 * Shows the cash-tip screen for the order id passed in the intent, labelled with the invoice
 * number of the driver's finished delivery when one is found. Done stores a non-blank tip through
 * the driver and starts the offline syncer. Done, Skip, the action-bar slide button and Back all
 * go to a fresh delivery list.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;

/**
 * Shown after a completed delivery while the "add tip" switch is on. The cash tip the driver
 * enters is queued for the "delivery_id" order and sent by the offline syncer; Skip records none.
 * Both return to the delivery list.
 */
public class FeedbackActivity extends MyBaseActivity {

    public SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";
    private long delivery_id;
    private EditText etCashTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_feedback);
        DrawerMenuHelper.setupActionBar(this, R.string.Cash_Tip).findViewById(R.id.btn_slide)
                .setOnClickListener(v -> DeliveryListActivity.startFresh(this));
        // A missing extra gives 0, and that id is used for both the label and any queued tip.
        delivery_id = getIntent().getLongExtra("delivery_id", 0);

        TextView tvOrder = findViewById(R.id.tv_order);
        // With no driver loaded, or no finished delivery with this id, the label falls back to the
        // raw id, e.g. "Order ID: 42".
        Delivery delivery = DataSource.getInstance().getDriver() != null ? DataSource.getInstance().getDriver().getFinishedDelivery(delivery_id) : null;
        tvOrder.setText(getString(R.string.Order_ID_colon) + " " + (delivery != null ? delivery.invoiceNumber : String.valueOf(delivery_id)));
        ((TextView) findViewById(R.id.tv_currency)).setText(sharedpreferences.getString("currency_symbol", ""));
        etCashTip = findViewById(R.id.et_cash_tip);

        findViewById(R.id.btn_done).setOnClickListener(v -> saveTip());
        findViewById(R.id.btn_skip).setOnClickListener(v -> DeliveryListActivity.startFresh(this));
    }

    private void saveTip() {
        String cashTip = etCashTip.getText().toString().trim();
        // Input that is empty or only spaces queues nothing, and neither does a missing driver;
        // the screen still moves on to the list.
        if (!cashTip.isEmpty() && DataSource.getInstance().getDriver() != null) {
            DataSource.getInstance().getDriver().addOfflineCashTip(this, delivery_id, cashTip);
            // The syncer is started only after addOfflineCashTip, so the tip is already stored
            // when it runs.
            mMyApp.getmOfflineDataSyncer().start();
        }
        DeliveryListActivity.startFresh(this);
    }

    @Override
    public void onBackPressed() {
        // Back rebuilds the delivery list instead of returning to the previous screen.
        DeliveryListActivity.startFresh(this);
    }
}
