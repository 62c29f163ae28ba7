/*
 * Screen for editing the dispatcher support phone number. It fills the field with the stored
 * number, saves the edited text to the "MyPrefs" preferences on submit, and returns the trimmed
 * number to the caller.
 */
package com.velsalor.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalor.driver.delivery.fuselocation.Constant;

public class DispatcherNumberActivity extends MyBaseActivity {

    private EditText etNumber;
    TextView tvSubmit;
    ImageView btn_slide;
    TextView textView_actionbar_title;
    public SharedPreferences sharedpreferences;
    /**
     * Same file name as DeliveryApplication.MyPREFERENCES, so both classes read and write one
     * preference store.
     */
    public final String MyPREFERENCES = "MyPrefs" ;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatcher_number);
        mContext = this;
        initView();
    }

    private void initView() {
        etNumber = findViewById(R.id.et_dispatcher_phone_number);
        btn_slide = findViewById(R.id.btn_slide);
        tvSubmit = findViewById(R.id.tv_submit);
        textView_actionbar_title = findViewById(R.id.textView_actionbar_title);
        textView_actionbar_title.setText(getString(R.string.Dispatcher_Contact));

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The untrimmed text is saved while the returned extra is trimmed, so surrounding
                // spaces stay in the preference.
                editor.putString("dispatcher_support_number", etNumber.getText().toString());
                // apply writes to disk in the background; the new value is visible in memory to
                // readers of this preference file at once.
                editor.apply();
                // The caller must check for this result code. Closing with btn_slide sets no
                // result.
                setResult(Constant.DISPATCH_NUMBER_EDIT, new Intent().putExtra("dispatcher_number", etNumber.getText().toString().trim()));
                finish();
            }
        });
        btn_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An empty field is shown when no number was ever saved.
        etNumber.setText(sharedpreferences.getString("dispatcher_support_number", ""));
    }


}
