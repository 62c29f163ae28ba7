/*
 * Offers a choice between taking a picture with the camera, picking one from the gallery, or
 * cancelling. The camera choice checks the CAMERA permission at runtime. If the permission is
 * missing, the fragment requests it and onRequestPermissionsResult launches the capture once it is
 * granted. Both launch paths set the shared static LoginSignupActivity.choice_flag (1 for camera,
 * 2 for gallery) and start the activity for result on the host activity, so the host's
 * onActivityResult receives the image. A capture is written to the fixed file Myfolder/mypic1.jpg
 * under the app's external files directory, and each capture overwrites the previous one.
 */
package com.velsalor.driver.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.velsalor.driver.LoginSignupActivity;
import com.velsalor.driver.R;

import java.io.File;

public class AlartDialogChoice extends DialogFragment {
    /**
     * Assigned from the inflated layout in onCreateDialog; null before it runs.
     */
    ConstraintLayout clCamera, clGallery, clCancel;
    /**
     * Request code for camera capture; the gallery pick uses the literal 2 instead.
     */
    int REQUEST_CODE = 1;
    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's camera permission request.
     */
    private final int REQUEST_PERMISSION_TAKE_PHOTO = 3;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setInverseBackgroundForced(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView further down.
        View v = inflater.inflate(R.layout.activity_profilepic_dialog, null);
        clCamera = v.findViewById(R.id.cl_camera);
        clGallery = v.findViewById(R.id.cl_gallery);
        clCancel = v.findViewById(R.id.cl_cancel);
        clCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Requested on the fragment, not the activity, so the answer comes back to
                        // this fragment's onRequestPermissionsResult; the dialog stays open until
                        // that callback dismisses it.
                        requestPermissions(new String[]{
                                Manifest.permission.CAMERA,
                        }, REQUEST_PERMISSION_TAKE_PHOTO);
                    } else {
                        // Set before launching so the host can tell which source produced the
                        // result it receives.
                        LoginSignupActivity.choice_flag = 1;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // mkdirs creates any missing parent directories too; its boolean result is
                        // not checked.
                        File folder = new File(getActivity().getExternalFilesDir(null), "Myfolder");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        File imagefile = new File(folder, "mypic1.jpg");
                        intent.putExtra("outputX", 400);
                        intent.putExtra("outputY", 400);
                        // A content Uri of the app's FileProvider: a file Uri in the intent throws on
                        // Android 7 and newer.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                                getActivity().getPackageName() + ".fileprovider", imagefile));
                        // Lets the camera app write into, and read, the content Uri it was handed.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // resolveActivity is null when no installed app handles the intent;
                        // nothing is launched then, but the dialog is still dismissed.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // Started on the activity so the result reaches its onActivityResult,
                            // since this fragment is dismissed right after.
                            getActivity().startActivityForResult(intent, REQUEST_CODE);
                        }
                        dismiss();
                    }
                }
            }
        });
        clGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginSignupActivity.choice_flag = 2;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Request code 2 here pairs with choice_flag 2.
                    getActivity().startActivityForResult(intent, 2);
                }
                dismiss();
            }
        });
        clCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        builder.setView(v);
        return builder.create();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission request is handled; any other code is ignored.
        switch (requestCode) {
            case REQUEST_PERMISSION_TAKE_PHOTO: {
                // grantResults can be empty when the request was interrupted; only index 0 is read
                // because one permission was asked for.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same capture launch as in the camera click handler, so the two must be
                    // changed together.
                    LoginSignupActivity.choice_flag = 1;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File folder = new File(getActivity().getExternalFilesDir(null), "Myfolder");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    File imagefile = new File(folder, "mypic1.jpg");
                    intent.putExtra("outputX", 400);
                    intent.putExtra("outputY", 400);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".fileprovider", imagefile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivityForResult(intent, REQUEST_CODE);
                    }
                    dismiss();
                } else {
                    // On denial the user sees a message and the dialog closes without launching
                    // anything.
                    Toast.makeText(getActivity(), getString(R.string.Need_Camera_Permission), Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
            break;
        }
    }
}
