/*
 * Runs the proof-of-delivery screen for one delivery: it collects up to three photos and one
 * signature, or a single failure photo when a delivery failed, or shows an image handed over by
 * the scanner. Photos and signatures come back through activity results and are stored as local
 * paths in a PodData object. After each change, refreshPodViews redraws the thumbnails and main
 * image and sets which add buttons are enabled. Completing checks the proof against preference
 * flags and the account plan. It then queues the status change and the PodData offline and starts
 * the offline syncer.
 */
package com.velsalor.driver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.velsalor.driver.data.DataSource;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.data.PodData;
import com.velsalor.driver.data.StatusData;
import com.velsalor.driver.delivery.fuselocation.Constant;
import com.velsalor.driver.event.DeliveryStatusUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.idscanner.ScannerManager;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.velsalor.driver.model.BodyDataOrder;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.velsalor.driver.util.Function;
import com.velsalor.driver.util.FunctionsNew;
import com.velsalor.driver.util.TimeUtil;
import com.velsalor.messages.utils.ChatUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class PODActivity extends MyBaseActivity {
	/**
	 * Request codes that let onActivityResult tell a signature result apart from a camera result.
	 */
	private static final int CHANGE_SIGNATURE = 1011;
	private static final int IMAGE_PICKER = 1012;
	public static final String EXTRA_DELIVERY_ID = "delivery_id";
	/**
	 * Static, so it survives across instances. onCreate sets it from the saved bundle or the
	 * intent, falling back to 0 when neither carries the extra.
	 */
	public static long delivery_id;
	private static final String TAG = "orders";
	public SharedPreferences sharedpreferences;
	public final String MyPREFERENCES = "MyPrefs";

	private ImageView ivBack, ivMainImage, ivRetakePod, ivDeletePod, ivPlaceHolder;
	private TextView tvTitle;
	private Button tvOrderComplete;
	private LinearLayout tvAddPicture, tvAddSignature;
	private EditText editTextNote;
	private RelativeLayout rlProgressbar;
	private ImageView ivImage1, ivImage2, ivImage3, ivSignature;
	private View viewImage1, viewImage2, viewImage3, viewSignature;
	private ConstraintLayout clTop, clSignName;
	private EditText etSignatureName;

	private DataSource mDataSource;
	private Delivery mDelivery;
	private String from;

	private PodData podData;
	private ScannerManager scannerManager;

	/**
	 * The note and the signee name are kept apart so that updatePodNote can rebuild the combined
	 * delivery note whenever either field changes.
	 */
	private String rawNote = "";
	private String rawSigneeName = "";
	/**
	 * The thumbnail shown in the main view and its path. deletePod and retakePod act on this pair,
	 * and null means nothing is selected.
	 */
	private String currentSelectedPath = null;
	private ImageView currentSelectedImage = null;
	/**
	 * Set by retakePod and cleared in onResume. Android delivers onActivityResult before onResume,
	 * so setImage still sees the flag when the retaken photo arrives.
	 */
	private boolean retake = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pod);
		findAllViews();
		tvTitle.setText(R.string.Proof_of_Delivery);
		LoginSignupActivity.begin_shift_mode = 1;
		mDataSource = DataSource.getInstance();
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		// After recreation the id comes from the bundle written in onSaveInstanceState, not from
		// the original intent.
		if (savedInstanceState != null) {
			delivery_id = savedInstanceState.getLong(EXTRA_DELIVERY_ID, 0);
		} else {
			delivery_id = getIntent().getLongExtra(EXTRA_DELIVERY_ID, 0);
		}
		// mDelivery stays null when the data source or driver is missing, and the check below then
		// leaves the screen.
		if (mDataSource != null && mDataSource.getDriver() != null)
			mDelivery = mDataSource.getDriver().getDelivery(delivery_id);

		if (mDelivery == null) {
			DeliveryListActivity.startFresh(this);
			finish();
			return;
		}

		// Selects the mode. "DeliveryListActivityFailed" records a failed delivery with one
		// failure image. "ScannerActivity" arrives with a scanned image in the "image" extra. Any
		// other value, or none, is a normal completion.
		from = getIntent().getStringExtra("from");
		if (from == null) from = "";
		setupPodData();
		// A signature may already arrive with the intent; null when the extra is absent.
		podData.localSignaturePath = getIntent().getStringExtra("signature");
		initScanner();

		// Failed mode hides the thumbnail strip and the signature button, and turns the complete
		// button red with the Failed label.
		if ("DeliveryListActivityFailed".equals(from)) {
			clTop.setVisibility(GONE);
			tvOrderComplete.setBackground(ContextCompat.getDrawable(PODActivity.this,R.drawable.bg_button_red));
			tvOrderComplete.setText(getResources().getString(R.string.Failed));
			tvAddSignature.setVisibility(GONE);
			currentSelectedImage = null;
			currentSelectedPath = null;
		} else if ("ScannerActivity".equals(from)) {
			tvAddPicture.setVisibility(GONE);
			tvAddSignature.setVisibility(GONE);
			clTop.setVisibility(GONE);
			podData.localScannedPath = getIntent().getStringExtra("image");
			currentSelectedImage = null;
			currentSelectedPath = null;
		}

		ivBack.setOnClickListener(v -> onBackPressed());
		initNotesStoring();
		setupOnClick();
		// disableActionIfNeeded runs after the refresh, so at start-up its disabling wins over the
		// buttons that setupThumbnail re-enabled.
		refreshPodViews();
		disableActionIfNeeded();
	}

	/**
	 * When exactly one of the two flags is set, the other action is dimmed and disabled. For
	 * example, pod_enabled true with signature_enabled false disables the signature button at
	 * alpha 0.25. When both flags are set, or neither, nothing is disabled here.
	 */
	private void disableActionIfNeeded() {
		boolean isPodRequired = sharedpreferences.getBoolean("pod_enabled", false);
		boolean isSigRequired = sharedpreferences.getBoolean("signature_enabled", false);

		if (!isPodRequired || !isSigRequired) {
			if (isPodRequired) {
				tvAddSignature.setEnabled(false);
				tvAddSignature.setAlpha(0.25f);
			} else if (isSigRequired) {
				tvAddPicture.setEnabled(false);
				tvAddPicture.setAlpha(0.25f);
			}
		}
		// Failed mode always needs its one failure photo, so the picture button is re-enabled even
		// if the flags disabled it.
		if ("DeliveryListActivityFailed".equals(from)){
			tvAddPicture.setEnabled(true);
			tvAddPicture.setAlpha(1f);
		}

	}
	/**
	 * The order matters. setupThumbnail first enables both add buttons, and the limit checks after
	 * it may disable them. The failed-image check comes after the three-slot check so that its
	 * one-photo rule wins. The starter check comes last so that it can disable both buttons once
	 * any proof exists.
	 */
	private void refreshPodViews() {
		setupThumbnail();
		setupMainImageView();
		setupMainImageActions();
		checkForSignatureLimit();
		checkForImageLimit();
		checkForFailedImageLimit();
		checkForStarterAccount();
		showSignNameEdittext();
	}

	/**
	 * The signee name field is shown only while a signature exists, matching podIsValid, which
	 * demands a name whenever a signature is taken.
	 */
	private void showSignNameEdittext() {
		if (isOneSignatureTaken()) {
			clSignName.setVisibility(View.VISIBLE);
		} else {
			clSignName.setVisibility(View.GONE);
		}
	}

	/**
	 * A starter plan allows one proof item, so both add buttons are disabled as soon as a
	 * signature or a picture exists. The complete button is always enabled for starter plans.
	 */
	private void checkForStarterAccount() {
		String accountPlan = sharedpreferences.getString("account_plan","");
		if(accountPlan.equals(Constant.STARTER) && (isOneSignatureTaken() || isOnePictureTaken())){
			disableView(tvAddPicture);
			disableView(tvAddSignature);
		}
		if(accountPlan.equals(Constant.STARTER)){
			enableView(tvOrderComplete);
		}
	}

	/**
	 * In failed mode the picture button stays usable only until the single failure photo is taken.
	 */
	private void checkForFailedImageLimit() {
		if (from.equals("DeliveryListActivityFailed")) {

			if (podData.localFailedImagePath == null || podData.localFailedImagePath.isEmpty()) {
				enableView(tvAddPicture);
			} else {
				disableView(tvAddPicture);
			}
		}
	}

	private void disableView(  View view){
		view.setEnabled(false);
		view.setAlpha(0.25f);
	}
	private void enableView(  View view){
		view.setEnabled(true);
		view.setAlpha(1f);
	}

	/**
	 * The button stays enabled while any of the three slots is null or empty. Only when all three
	 * hold a path is it disabled.
	 */
	private void checkForImageLimit() {
		if (podData.localImagePath1 == null || podData.localImagePath1.isEmpty() || podData.localImagePath2 == null || podData.localImagePath2.isEmpty() || podData.localImagePath3 == null || podData.localImagePath3.isEmpty()) {
			enableView(tvAddPicture);
		} else {
			disableView(tvAddPicture);
		}
	}

	private void checkForSignatureLimit() {
		if (podData.localSignaturePath == null || podData.localSignaturePath.isEmpty()) {
			enableView(tvAddSignature);
		} else {
			disableView(tvAddSignature);
		}
	}

	/**
	 * With no proof at all the complete button is only dimmed and still clickable; podIsValid then
	 * shows the "take a photo" dialog. These checks test for null only, so an empty path counts as
	 * proof here.
	 */
	private void setupMainImageActions() {
		if (podData.localSignaturePath == null && podData.localImagePath1 == null && podData.localImagePath2 == null && podData.localImagePath3 == null
				&& podData.localScannedPath == null && podData.localFailedImagePath == null) {
			ivRetakePod.setVisibility(GONE);
			ivPlaceHolder.setVisibility(View.VISIBLE);
			tvOrderComplete.setAlpha(0.25f);
		} else {
			ivRetakePod.setVisibility(View.VISIBLE);
			ivPlaceHolder.setVisibility(GONE);
			tvOrderComplete.setAlpha(1f);
		}
		// Failed and scanner modes pass validation without any proof, so their button is never
		// dimmed.
		if (from.equals("DeliveryListActivityFailed") || from.equals("ScannerActivity")) {
			tvOrderComplete.setAlpha(1f);
		}
	}

	/**
	 * The main image is picked by priority: the selected thumbnail, then the failure photo, then
	 * the scanned image. When none is set, the view is cleared.
	 */
	private void setupMainImageView() {
		if (currentSelectedPath != null && !currentSelectedPath.isEmpty()) {
			Glide.with(this).load(currentSelectedPath).into(ivMainImage);
		}
	else if (podData.localFailedImagePath != null && !podData.localFailedImagePath.isEmpty()) {
			Glide.with(this)
					.load(podData.localFailedImagePath)
					.into(ivMainImage);
		} else if (podData.localScannedPath != null && !podData.localScannedPath.isEmpty()) {
			Glide.with(this)
					.load(podData.localScannedPath)
					.into(ivMainImage);
		} else {
			ivMainImage.setImageDrawable(null);
		}
	}

	/**
	 * Both add buttons are enabled first so that the later checks in refreshPodViews decide the
	 * final state. Any filled slot makes the thumbnail strip visible.
	 */
	private void setupThumbnail() {
		enableView(tvAddPicture);
		enableView(tvAddSignature);

		if (podData.localSignaturePath != null && !podData.localSignaturePath.isEmpty()) {
			Glide.with(this)
					.load(podData.localSignaturePath)
					.centerInside()
					.into(ivSignature);
			clTop.setVisibility(VISIBLE);
		}
		if (podData.localImagePath1 != null && !podData.localImagePath1.isEmpty()) {
			Glide.with(this)
					.load(podData.localImagePath1)
					.into(ivImage1);
			clTop.setVisibility(VISIBLE);

		}
		if (podData.localImagePath2 != null && !podData.localImagePath2.isEmpty()) {
			Glide.with(this)
					.load(podData.localImagePath2)
					.into(ivImage2);
			clTop.setVisibility(VISIBLE);

		}
		if (podData.localImagePath3 != null && !podData.localImagePath3.isEmpty()) {
			Glide.with(this)
					.load(podData.localImagePath3)
					.into(ivImage3);
			clTop.setVisibility(VISIBLE);

		}
	}

	private void setupOnClick() {
		tvOrderComplete.setOnClickListener(view -> onOrderCompleteClicked());
		tvAddPicture.setOnClickListener(v -> changeImage());
		tvAddSignature.setOnClickListener(v -> changeSignature());
		ivDeletePod.setOnClickListener(v -> deletePod());
		ivRetakePod.setOnClickListener(v -> retakePod());

		// Tapping a thumbnail clears its overlay and resets the others to 0.3, selects its path
		// and redraws. Other methods call performClick on these views to select a slot in code.
		ivImage1.setOnClickListener(v -> {

			resetAllImageAlpha();
			viewImage1.setAlpha(0.0f);
			currentSelectedPath = podData.localImagePath1;
			refreshPodViews();
			currentSelectedImage = ivImage1;
		});
		ivImage2.setOnClickListener(v -> {
			resetAllImageAlpha();
			viewImage2.setAlpha(0.0f);
			currentSelectedPath = podData.localImagePath2;
			refreshPodViews();
			currentSelectedImage = ivImage2;
		});
		ivImage3.setOnClickListener(v -> {
			resetAllImageAlpha();
			viewImage3.setAlpha(0.0f);
			currentSelectedPath = podData.localImagePath3;
			refreshPodViews();
			currentSelectedImage = ivImage3;
		});
		ivSignature.setOnClickListener(v -> {
			resetAllImageAlpha();
			viewSignature.setAlpha(0.0f);
			currentSelectedPath = podData.localSignaturePath;
			refreshPodViews();
			currentSelectedImage = ivSignature;
		});
		resetAllImageAlpha();
	}

	/**
	 * Routes a retake by mode: in failed mode the camera opens again, and in scanner mode the
	 * scanner reopens. Otherwise a selected photo slot reopens the camera, and anything else (the
	 * signature or no selection) opens the signature screen.
	 */
	private void retakePod() {
		retake = true;
		if (from.equals("DeliveryListActivityFailed")) {
			tvAddPicture.performClick();
		} else if (from.equals("ScannerActivity")) {
			scanAgain();
		} else if (currentSelectedImage == ivImage1 || currentSelectedImage == ivImage2 || currentSelectedImage == ivImage3) {
			tvAddPicture.performClick();
		} else {
			tvAddSignature.performClick();
		}
	}

	/**
	 * Acts only when something is selected. It clears the matching slot and hides its thumbnail.
	 * It then selects the next remaining item in the order image 1, 2, 3, signature, or clears the
	 * selection when none is left.
	 */
	private void deletePod() {
		if (currentSelectedPath != null && !currentSelectedPath.isEmpty()) {

			//remove path
			if (currentSelectedImage == ivImage1) {
				podData.localImagePath1 = null;
			} else if (currentSelectedImage == ivImage2) {
				podData.localImagePath2 = null;
			} else if (currentSelectedImage == ivImage3) {
				podData.localImagePath3 = null;
			} else if (currentSelectedImage == ivSignature) {
				podData.localSignaturePath = null;
			}

			currentSelectedImage.setVisibility(GONE);
			if (podData.localImagePath1 != null) {
				ivImage1.performClick();
			} else if (podData.localImagePath2 != null) {
				ivImage2.performClick();
			} else if (podData.localImagePath3 != null) {
				ivImage3.performClick();
			} else if (podData.localSignaturePath != null) {
				ivSignature.performClick();
			} else {
				currentSelectedPath = null;
				currentSelectedImage = null;
			}
			refreshPodViews();
		}
	}

	/**
	 * 0.3 is the overlay alpha of an unselected thumbnail; the selected one gets 0.0.
	 */
	private void resetAllImageAlpha() {
		viewImage1.setAlpha(0.3f);
		viewImage2.setAlpha(0.3f);
		viewImage3.setAlpha(0.3f);
		viewSignature.setAlpha(0.3f);
	}

	private void findAllViews() {
		rlProgressbar = findViewById(R.id.rl_progressbar);
		tvOrderComplete = findViewById(R.id.button_order_left);
		editTextNote = findViewById(R.id.editText_note);
		tvAddPicture = findViewById(R.id.tv_add_picture);
		tvAddSignature = findViewById(R.id.tv_add_signature);
		ivBack = findViewById(R.id.btn_slide);
		tvTitle = findViewById(R.id.textView_actionbar_title);
		ivMainImage = findViewById(R.id.iv_main_image);
		ivRetakePod = findViewById(R.id.iv_retake_pod);
		ivImage1 = findViewById(R.id.iv_image1);
		ivImage2 = findViewById(R.id.iv_image2);
		ivImage3 = findViewById(R.id.iv_image3);
		ivSignature = findViewById(R.id.iv_signature);
		viewImage1 = findViewById(R.id.view_image1);
		viewImage2 = findViewById(R.id.view_image2);
		viewImage3 = findViewById(R.id.view_image3);
		viewSignature = findViewById(R.id.view_signature);
		clTop = findViewById(R.id.cl_top);
		ivDeletePod = findViewById(R.id.iv_delete_pod);
		ivPlaceHolder = findViewById(R.id.iv_place_holder);
		clSignName = findViewById(R.id.cl_sign_name);
		etSignatureName = findViewById(R.id.et_signature_name);

	}

	/**
	 * Created after delivery_id is known, so the proof data is tied to that delivery.
	 */
	private void setupPodData() {
		podData = new PodData(delivery_id);
	}

	private void initNotesStoring() {
		editTextNote.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Every keystroke rebuilds the note, so podData always reflects the current text
				// of both fields.
				rawNote = charSequence.toString();
				updatePodNote();
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		etSignatureName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				rawSigneeName = s.toString();
				updatePodNote();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Builds the note from both fields. With name "Sam" and no note it gives "<Signed_by>: Sam";
	 * with no name and note "Back door" it gives "Back door". With both set it gives "<Signed_by>:
	 * Sam, <Note>: Back door". An empty note always takes the first branch, even if the name is
	 * empty too.
	 */
	private void updatePodNote() {
		if (rawNote.isEmpty()) {
			podData.deliveryNote = getString(R.string.Signed_by) + ": " + rawSigneeName;
		} else if (rawSigneeName.isEmpty()) {
			podData.deliveryNote = rawNote;
		} else {
			podData.deliveryNote = getString(R.string.Signed_by) + ": " + rawSigneeName
					+ ", " + getString(R.string.Note) + ": " + rawNote;
		}
	}

	private void initScanner() {
		scannerManager = new ScannerManager(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
		return true;
	}

	/**
	 * Runs validation first, then requires location and network. A failed delivery is stored with
	 * its failure time. A completed one posts a status event, saves the item and its status change
	 * offline, and runs the finish flow.
	 */
	public void onOrderCompleteClicked() {
		//region validate
		if(!podIsValid()){
			return;
		}
		//endregion

		if(!DeliveryApplication.isLocationEnabled(this)){
			Toast.makeText(this,getString(R.string.Please_turn_on_the_location),Toast.LENGTH_SHORT).show();
		}
		else if (Function.isNetworkAvailable(this)) {
			if(mDataSource.getDriver() != null && mDelivery != null) {
				if (from.equals("DeliveryListActivityFailed")) {
					podData.failedDeliveryTime = TimeUtil.getCurrentTime();
					mDataSource.getDriver().addOfflineFailedDelivery(this, podData);
					finish();
				} else {
					mDataSource.eventBus.post(new DeliveryStatusUpdateEvent(mDelivery.id, Delivery.Status.COMPLETED));

					DataSource.getInstance().getDriver().updateDeliveryItemOffline(this,mDelivery);
					DataSource.getInstance().getDriver().addChangedDeliveriesOffline(this,new StatusData(mDelivery.id, Delivery.Status.COMPLETED, mDataSource));
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.Order_Complete_Success), Toast.LENGTH_SHORT).show();
					onDeliveryFinishSuccess();
				}

				// This runs in both branches even after finish(), because finish only schedules
				// the activity's destruction. The proof is queued offline and the syncer started
				// to upload it.
				mDataSource.getDriver().addOfflinePod(this, podData);
				DeliveryApplication application = (DeliveryApplication) getApplicationContext();
				application.getmOfflineDataSyncer().start();
			}
		} else {
			Toast.makeText(this,getString(R.string.Please_check_your_internet_connection),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in a fixed order. Failed and scanner modes pass at once. Next, a signature
	 * without a signee name is rejected, and starter plans pass. Then the required-flag rules
	 * apply, and finally at least one proof item must exist. For example, pod_enabled alone with
	 * only a signature fails with "Image is required". With neither flag set and nothing taken, it
	 * fails at the last check.
	 */
	private boolean podIsValid() {

		boolean isPodRequired = sharedpreferences.getBoolean("pod_enabled", false);
		boolean isSigRequired = sharedpreferences.getBoolean("signature_enabled", false);
		if (from.equals("DeliveryListActivityFailed")) {
			return true;
		}
		if (from.equals("ScannerActivity")) {
			return true;
		}

		if (isOneSignatureTaken() && etSignatureName.getText().toString().isEmpty()) {
			FunctionsNew.showInfoDialog(this, getString(R.string.Please_enter_the_name_of_the_person));
			return false;
		}

		// Starter accounts skip the required image/signature checks
		if(sharedpreferences.getString("account_plan","").equals(Constant.STARTER)){
			return true;
		}
		if (isPodRequired && isSigRequired) {

			if(!isOnePictureTaken() || !isOneSignatureTaken()) {
				FunctionsNew.showInfoDialog(this, getString(R.string.Image_and_Signature_both_are_required));
				return false;
			}
		} else if (isPodRequired) {

			if (podData.localImagePath1 == null && podData.localImagePath2 == null && podData.localImagePath3 == null) {
				FunctionsNew.showInfoDialog(this, getString(R.string.Image_is_required));
				return false;
			}
		} else if (isSigRequired) {

			if (podData.localSignaturePath == null) {
				FunctionsNew.showInfoDialog(this, getString(R.string.Signature_is_required));
				return false;
			}
		}

		if (podData.localSignaturePath == null && podData.localImagePath1 == null && podData.localImagePath2 == null && podData.localImagePath3 == null
				&& podData.localScannedPath == null && podData.localFailedImagePath == null) {
			FunctionsNew.showInfoDialog(this, getString(R.string.Please_take_a_photo_first));
			return false;
		}

		return true;

	}

	private boolean isOnePictureTaken() {
		return (podData.localImagePath1 != null || podData.localImagePath2 != null || podData.localImagePath3 != null);
	}

	private boolean isOneSignatureTaken() {
		return (podData.localSignaturePath != null);
	}

	private boolean isOneScannedTaken() {
		return (podData.localScannedPath != null);
	}

	/**
	 * Counts the completed order in preferences, so a stored 4 becomes 5. If the tip switch is
	 * "1", it opens the feedback screen in a new cleared task, which also removes this screen;
	 * otherwise it just finishes.
	 */
	private void onDeliveryFinishSuccess() {
		DeliveryListActivity.deliveryClick = false;
		LoginSignupActivity.flag_popup = 2;
		mDataSource.getDriver().addfinishedorders(mDelivery);
		int orderCount = FunctionsNew.getPrefIntData(Constant.COMPLETED_ORDER_COUNT, this);
		orderCount++;
		FunctionsNew.setPrefIntData(Constant.COMPLETED_ORDER_COUNT, orderCount, this);

		if (sharedpreferences.contains("switch_add_tip")
				&& sharedpreferences.getString("switch_add_tip", "").equals("1")) {
			DeliveryListActivity.deliveryClick = false;
			startActivity(new Intent(this, FeedbackActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
							.putExtra("delivery_id", mDelivery.id));
		} else {
			finish();
		}
	}


	/**
	 * The signed path comes back in the "signature" extra under CHANGE_SIGNATURE.
	 */
	public void changeSignature() {
		startActivityForResult(new Intent(this, SignatureActivity.class)
				.putExtra("retake", true)
				.putExtra("delivery_id", mDelivery.id), CHANGE_SIGNATURE);
	}

	private void scanAgain() {
		// The callback replaces the scanned path with the one that the scanner returns, if any, and
		// redraws.
		scannerManager.openMlkitScanner(mDelivery.dropOff.name, (success, newScannedImagePath) -> {
			if (newScannedImagePath != null) podData.localScannedPath = newScannedImagePath;
			refreshPodViews();
		}, true);
	}

	/**
	 * The camera opens only after the permission check passes or the user grants access.
	 */
	public void changeImage() {
		checkPermission();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == CHANGE_SIGNATURE) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					String signaturePath = intent.getStringExtra("signature");
					if (signaturePath != null) {
						// The click runs before the new path is stored, so it only moves the
						// highlight to the signature. The path and selection are then set
						// directly, and the views are redrawn.
						ivSignature.performClick();
						podData.localSignaturePath = signaturePath;
						ivSignature.setVisibility(VISIBLE);
						currentSelectedImage = ivSignature;
						currentSelectedPath = signaturePath;
						refreshPodViews();
					}
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == IMAGE_PICKER) {
			try {
				// The path of the returned Uri is stored as the photo. A missing result, or any
				// other failure, is shown as a toast instead of crashing.
				setImage(intent.getData().getPath());
			} catch (Exception ex) {
				ChatUtil.INSTANCE.toast(this, ex.getMessage());
			}
		}
		// Hidden for every result, including a cancel, because openCamera showed it before
		// launching the picker.
		rlProgressbar.setVisibility(GONE);

	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to reload the same delivery.
		outState.putLong(EXTRA_DELIVERY_ID, mDelivery.id);
	}

	@Subscribe
	public void pendingItemsUpdate(PendingDeliveryItemEvent deliveryItemEvent){
		boolean status = false;
		if(PendingDeliveryItemEvent.delivery != null){
			if(sharedpreferences.contains("auto_accept_status")
					&& sharedpreferences.getString("auto_accept_status", "").equals("1"))
				status = true;
			if (status)
				showPendingItemDialog(PendingDeliveryItemEvent.delivery);
		}
	}


	/**
	 * Re-checks the auto-accept preference, then sends an accept request for the pending delivery
	 * with this driver's id. The response is observed on the main thread and passed to
	 * handlePendingItem.
	 */
	private void showPendingItemDialog(Delivery pendingDelivery) {
		long pendingItemId = pendingDelivery.id;
		boolean status = false;
		if(sharedpreferences.contains("auto_accept_status")
				&& sharedpreferences.getString("auto_accept_status", "").equals("1"))
			status = true;
		if (!status)
			return;

		if (Function.isNetworkAvailable(this)) {
			try {
				DeliveryApplication application = (DeliveryApplication) getApplication();
				ResponseObserver<StandardResponse> observer = new ResponseObserver<StandardResponse>(this) {

					@Override
					public void onNext(StandardResponse response) {
						handlePendingItem(response, pendingItemId, true);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				};
				LoginSignupActivity.flag_popup = 0;
				JSONObject json = new JSONObject();
				try {
					json.put("carrierId", mDataSource.getDriver().id);
					Log.d(TAG, "showPendingItemDialog: "+mDataSource.getDriver().id);
					Log.d(TAG, "showPendingItemDialog: "+pendingItemId);
					Log.d(TAG, "showPendingItemDialog: "+json.toString());
					BodyDataOrder bodyDataOrder = new BodyDataOrder();
					// The request body carries the driver id parsed as an int. A parse failure is
					// caught by the inner catch and only printed.
					bodyDataOrder.setCarrierId(Integer.parseInt(mDataSource.getDriver().id));
					application.getService().acceptOrder(pendingItemId,bodyDataOrder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.Please_check_your_internet_connection) , Toast.LENGTH_SHORT).show();
		}
	}

	private void handlePendingItem(StandardResponse response, long pendingItemId, boolean accepted) {
		Log.d(TAG, "handlePendingItem: "+pendingItemId);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// The preferences are fetched again after a configuration change.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	}

	private void checkPermission() {
		// Below Android 6 there are no runtime permissions, so the camera opens at once. From
		// Android 13 only the camera permission is checked. Between them the storage permissions
		// are needed too, and without them FunctionsNew handles the request.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			openCamera();
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
			else{
				FunctionsNew.checkPermissionCameraGallery(this);
			}
		}
		else {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {

				openCamera();
			} else {
				FunctionsNew.checkPermissionCameraGallery(this);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				// For request code 1, the camera opens when the first entry in the results is
				// granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void openCamera() {
		// The progress overlay covers the screen until onActivityResult hides it. The picker uses
		// the camera only, saves under the app's "pod_images" folder, and caps the result at 1290
		// by 1290 pixels.
		rlProgressbar.setVisibility(VISIBLE);

		ImagePicker.with(this)
				.cameraOnly()
				.saveDir(getExternalFilesDir("pod_images"))
				.maxResultSize(1290, 1290)
				.start(IMAGE_PICKER);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mDataSource.eventBus.register(this);
	}

	@Override
	protected void onStop() {
		// The screen unregisters before super.onStop, so no pending-item events reach it while
		// stopped.
		mDataSource.eventBus.unregister(this);
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		retake = false;
	}

	/**
	 * Null or empty paths are ignored. In failed mode the photo always becomes the failure image.
	 * Otherwise the retake flag decides between replacing the selected slot and filling the next
	 * free one, and the new photo becomes the selection.
	 */
	private void setImage(String image_path) {

		if (image_path != null && !image_path.equalsIgnoreCase("")) {

			if (from.equals("DeliveryListActivityFailed")) {
				podData.localFailedImagePath = image_path;
			} else {
				if (retake) {
					onRetakeImage(image_path);
				} else {
					onNewAddImage(image_path);
				}
				currentSelectedPath = image_path;
			}

			refreshPodViews();
		}
	}

	/**
	 * Fills the first empty slot in the order 1, 2, 3. With slot 1 filled and slot 2 null, the
	 * photo goes to slot 2. The path is stored before performClick, so the click handler selects
	 * the new photo. When all three are full nothing is stored; checkForImageLimit keeps the add
	 * button disabled in that state.
	 */
	private void onNewAddImage(String image_path) {
		if (podData.localImagePath1 == null) {
			podData.localImagePath1 = image_path;
			ivImage1.setVisibility(VISIBLE);
			ivImage1.performClick();
			currentSelectedImage = ivImage1;
		} else if (podData.localImagePath2 == null) {
			podData.localImagePath2 = image_path;
			ivImage2.setVisibility(VISIBLE);
			ivImage2.performClick();
			currentSelectedImage = ivImage2;
		} else if (podData.localImagePath3 == null) {
			podData.localImagePath3 = image_path;
			ivImage3.setVisibility(VISIBLE);
			ivImage3.performClick();
			currentSelectedImage = ivImage3;
		}
	}

	/**
	 * Replaces the photo in the currently selected slot. If the selection is the signature or
	 * nothing, no slot changes.
	 */
	private void onRetakeImage(String image_path) {
		if (from.equals("DeliveryListActivityFailed")) {
			podData.localFailedImagePath = image_path;
		} else {
			if (currentSelectedImage == ivImage1) {
				podData.localImagePath1 = image_path;
				ivImage1.setVisibility(VISIBLE);
				ivImage1.performClick();
				currentSelectedImage = ivImage1;
			} else if (currentSelectedImage == ivImage2) {
				podData.localImagePath2 = image_path;
				ivImage2.setVisibility(VISIBLE);
				ivImage2.performClick();
				currentSelectedImage = ivImage2;
			} else if (currentSelectedImage == ivImage3) {
				podData.localImagePath3 = image_path;
				ivImage3.setVisibility(VISIBLE);
				ivImage3.performClick();
				currentSelectedImage = ivImage3;
			}
		}
	}
}
