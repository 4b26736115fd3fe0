/*
 * Shows the signed-in user's profile from the server and lets the user change the display name and
 * the profile picture. onCreate binds the widgets, attaches listeners and then requests the
 * profile; a status of 1 fills the views and caches mobile, image URL and email in SaveData. A new
 * picture comes from the camera or a document picker, is cropped square by uCrop, re-encoded as
 * Base64 JPEG on a background task, shown and uploaded. Permission request codes 101 and 102 let
 * onRequestPermissionsResult resume the pick that asked, and the name dialog updates the label
 * before sending the new name.
 */
package org.valbelor.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.requestModel.EditProfileRequest;
import org.valbelor.models.requestModel.UploadProfilePicRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.other.UserProfileResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity {

    /**
     * Set to this in initWidgets and passed to every dialog, toast, network check and SaveData
     * call, so initWidgets must run before any listener or request.
     */
    private Context context;
    private MyApplication myApplication;
    private ApiClientInterface apiClientInterface;
    /**
     * Holds the latest body from either the get-profile call or the picture upload; the upload
     * response replaces the fetched profile here.
     */
    private UserProfileResponseModel userProfileResponseModel;
    /**
     * Written under "mobileNo", "userProfileUrl", "email" and "name"; "selected_language" and
     * "userId" are read from it for every request this screen sends.
     */
    private SaveData saveData;

    private TextView tv_title, tv_save, tv_login_user_detail, tv_user_email, tv_user_phone;
    private ImageView img_back, img_user_profile;
    private LinearLayout ll_phone;

    private Uri originalImageUri; // Original image uri
    /**
     * Activity request codes. The value 101 also appears as a permission request code, but
     * permission and activity results arrive through different callbacks, so they do not collide.
     */
    private static final int REQUEST_SELECT_PROFILE_PICTURE_FROM_GALLERY = 1;
    private static final int CAMERA_REQUEST_PROFILE_PIC = 101;
    private static final int REQUEST_SELECT_COVER_PICTURE_FROM_GALLERY = 104;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Views are bound before listeners are attached and before the fetch, because both the
        // listeners and setUpUI dereference these fields.
        initWidgets();
        initWidgetListener();
        // The profile is fetched on every onCreate. Of the values cached in SaveData, only the
        // mobile number is read back, in onRestart.
        initiateGetProfileData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A number verified from ll_phone is stored there, so it shows on the way back.
        tv_user_phone.setText(saveData.getString("mobileNo"));
    }

    private void initWidgets() {
        // context must be assigned first, because SaveData and the API client are built from it on
        // the following lines.
        context = this;
        saveData = new SaveData(context);
        myApplication = MyApplication.getInstance();
        // One Retrofit service instance is created per activity and shared by the three calls on
        // this screen.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        img_back = findViewById(R.id.img_back);
        tv_title = findViewById(R.id.tv_title);
        tv_save = findViewById(R.id.tv_save);
        img_back = findViewById(R.id.img_back);
        img_user_profile = findViewById(R.id.img_user_profile);
        tv_user_email = findViewById(R.id.tv_user_email);
        tv_user_phone = findViewById(R.id.tv_user_phone);
        tv_login_user_detail = findViewById(R.id.tv_login_user_detail);
        ll_phone = findViewById(R.id.ll_phone);

        // The title bar's save action is hidden here; name and picture changes are sent from their
        // own dialog and crop flow instead.
        tv_save.setVisibility(View.GONE);
    }

    private void initWidgetListener() {
        // The phone row starts AddMobileNumberActivity without waiting for a result; the new
        // number is read back from SaveData in onRestart.
        ll_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AddMobileNumberActivity.class);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping the avatar opens the bottom sheet that chooses between camera and gallery.
        img_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomToTopDialog();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Tapping the name opens the edit dialog, pre-filled with the name currently shown.
        tv_login_user_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeNameDialog();
            }
        });
    }


    /*==============Get profile api call=================*/
    private void initiateGetProfileData() {
        // When offline, no request is made; a dialog is shown and the views keep their layout
        // defaults.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callGetProfileDataApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callGetProfileDataApi() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the call
        // returns or fails.
        final ProgressDialog dialog = Utils.showProgressDialog(context);
        BaseApiRequest baseApiRequest = createGetProfileRequestModel();
        Call<UserProfileResponseModel> call = apiClientInterface.getProfile(baseApiRequest);
        call.enqueue(new Callback<UserProfileResponseModel>() {
            @Override
            public void onResponse(Call<UserProfileResponseModel> call, Response<UserProfileResponseModel> response) {
                Utils.dismissProgressDialog(dialog);
                // isSuccessful covers HTTP 2xx. Inside it, status 1 means success; otherwise
                // invalidToken 1 starts the token refresh service without retrying this call, and
                // any other value shows the server's message.
                if (response.isSuccessful()) {
                    userProfileResponseModel = response.body();
                    if (userProfileResponseModel.getStatus() == 1) {
                        setUpUI();
                    } else {
                        if (userProfileResponseModel.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, userProfileResponseModel.getStatusMessage());
                        }
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponseModel> call, Throwable t) {
                // A transport failure only closes the progress dialog; no message is shown and the
                // views stay unfilled.
                Utils.dismissProgressDialog(dialog);
            }
        });

    }

    /**
     * Every request on this screen carries the same three fields: device id, stored language code
     * and stored user id.
     */
    private BaseApiRequest createGetProfileRequestModel() {
        BaseApiRequest request = new BaseApiRequest();
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    private void setUpUI() {
        // The values are cached before the views are set, so other screens reading SaveData see
        // the fetched mobile, image URL and email.
        saveData.save("mobileNo", userProfileResponseModel.getMobile());
        saveData.save("userProfileUrl", userProfileResponseModel.getImage());
        saveData.save("email", userProfileResponseModel.getEmail());
        tv_user_phone.setText(userProfileResponseModel.getMobile());
        tv_login_user_detail.setText(userProfileResponseModel.getName());
        tv_user_email.setText(userProfileResponseModel.getEmail());
        // A null or empty image URL shows the placeholder drawable; otherwise Glide loads the URL
        // with a circular crop, using the application context so the load is not bound to this
        // activity's lifecycle.
        if (userProfileResponseModel.getImage() != null && !userProfileResponseModel.getImage().isEmpty()) {
            Glide.with(getApplicationContext()).load(userProfileResponseModel.getImage())
                    .apply(RequestOptions.circleCropTransform()).into(img_user_profile);
        } else {
            img_user_profile.setImageResource(R.drawable.icon_profile_placeholder);
        }
    }

    /**
     * A bottom sheet from simple_grid_item with a starting height of 360. Only clicks on ll_camera
     * and ll_gallery act; each dismisses the sheet before starting its picker.
     */
    private void showBottomToTopDialog() {
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setGravity(Gravity.BOTTOM)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHolder(new ViewHolder(R.layout.simple_grid_item))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        switch (view.getId()) {
                            case R.id.ll_camera:
                                dialog.dismiss();
                                pickFromCamera();
                                break;
                            case R.id.ll_gallery:
                                dialog.dismiss();
                                pickFromGallery();
                                break;
                        }
                    }
                })
                .setExpanded(true, 360).create();
        dialog.show();
    }

    private void pickFromGallery() {
        // READ_EXTERNAL_STORAGE exists from API 16 (JELLY_BEAN), so the check applies only there
        // and above. On a grant, code 101 sends onRequestPermissionsResult back into this method,
        // which then takes the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //Permission for reading the external storage has not been granted
            int requestCode = 101;
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getResources().getString(R.string.permission_read_storage_rationale),
                    requestCode);

        } else {

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), REQUEST_SELECT_PROFILE_PICTURE_FROM_GALLERY);
        }
    }

    private void pickFromCamera() {
        // Request code 102 routes a granted permission back into pickFromCamera. The capture is
        // written to public storage, so writing is the permission asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            //Permission for writing to the external storage has not been granted
            int requestCode = 102;
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getResources().getString(R.string.permission_write_storage_rationale),
                    requestCode);

        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The capture gets a target file only when storage is mounted. The name is the current
            // time in milliseconds plus ".png", so a clock value of 1234567890123 gives
            // 1234567890123.png inside the album folder under Pictures.
            if (isExternalStorageWritable()) {
                File dir = getAlbumStorageDir("Fitlooking");
                originalImageUri = Uri.fromFile(new File(dir, String.valueOf(System.currentTimeMillis()) + ".png"));

                System.out.println("originalImageUri = " + originalImageUri);
                // With EXTRA_OUTPUT set, the camera writes the image to that URI, and the camera
                // branch of onActivityResult reads originalImageUri rather than the returned
                // intent.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, originalImageUri);
            }
            startActivityForResult(cameraIntent, CAMERA_REQUEST_PROFILE_PIC);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable; a read-only mount or removed media returns false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * mkdirs returns false when the directory already exists as well as on failure, so the log
     * line appears on every call after the first; the File is returned in either case.
     */
    public File getAlbumStorageDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e("TAG", "Directory not created");
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request asks for one permission, so only the first result is checked. A denial does
        // nothing, and codes other than 101 and 102 go to the superclass.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_PROFILE_PICTURE_FROM_GALLERY:
                // A cancelled pick or a missing result intent is ignored silently; only an OK
                // result with no data URI shows the toast.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Uri selectedUri = data.getData();
                    System.out.println("selectedUri = " + selectedUri);
                    if (selectedUri != null) {
                        originalImageUri = selectedUri;
                        startCropActivityForProfileOrCoverPicture(data.getData());
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.toast_cannot_retrieve_selected_image), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case CAMERA_REQUEST_PROFILE_PIC:
                // A cancelled capture does nothing. On OK, the crop starts from the file URI set
                // in pickFromCamera.
                if (resultCode == Activity.RESULT_OK) {
                    startCropActivityForProfileOrCoverPicture(originalImageUri);

                }

                break;
            case UCrop.REQUEST_CROP:
                System.out.println("UCrop.REQUEST_CROP = " + UCrop.REQUEST_CROP+resultCode);
                // Only RESULT_OK is a finished crop, and the output URI is read from the returned
                // intent. uCrop's error result carries no output URI.
                if (resultCode == Activity.RESULT_OK) {
                    // Encoding happens on a background task because decoding and compressing a
                    // full bitmap could stall the UI thread.
                    new GenerateBase64DataAsync(UCrop.getOutput(data)).execute();
                }
                break;
        }
    }

    /**
     * Inner AsyncTask: onPreExecute shows a dialog on the UI thread, doInBackground builds the
     * Base64 string, and onPostExecute displays and uploads it. Being non-static, it reads the
     * activity's context and views directly.
     */
    private class GenerateBase64DataAsync extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        Uri uri;
        /**
         * base64Crop stays empty until doInBackground assigns it.
         */
        String base64Crop = "", originalBase64 ="";

        public GenerateBase64DataAsync(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please wait...");
            // The dialog can be closed with back, but the task keeps running and still uploads.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            base64Crop = getBase64FromUri(uri);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The preview is decoded from the same Base64 string that is uploaded, so the avatar
            // shows the re-encoded JPEG rather than the crop file.
            img_user_profile.setImageBitmap(getBitmapFromBase64(base64Crop));

            System.out.println("base64Crop = "+base64Crop);
            // Connectivity is checked only after encoding; when offline, the new picture is shown
            // locally but not sent.
            if (NetworkUtils.isNetworkAvailable(context))
            {
                callUpdateProfilePicApi(base64Crop);
            }
            else
                {
                NetworkUtils.showInternetDialog(context);
            }
        }
    }

    /**
     * Starts the activity for cropping or modifying a profile or cover picture
     *
     * @param sourceUri
     */
    private void startCropActivityForProfileOrCoverPicture(@NonNull Uri sourceUri) {
        // A fixed file name in the cache directory means each crop overwrites the previous output.
        String destinationFileName = "SampleCropImage";
        destinationFileName += ".png";

        // A 1:1 ratio with free-style cropping disabled and the bottom controls hidden keeps the
        // user on a square crop. uCrop saves at quality 90, and getBase64FromUri later
        // recompresses that file at 80.
        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)))
                .withAspectRatio(1, 1);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(90);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        uCrop.withOptions(options);
        uCrop.start(UserProfileActivity.this);
    }

    private Bitmap getBitmapFromBase64(String profilePicBase64) {
        // Decodes with the same DEFAULT flag used when encoding, so the line breaks that encoding
        // inserts are accepted.
        byte[] decodedString = Base64.decode(profilePicBase64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    private String getBase64FromUri(@NonNull Uri selectedUri) {
        Bitmap immutableBpm = BitmapFactory.decodeFile(selectedUri.getPath());

        int quality = 80;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 80 whatever the source format, even though
        // the crop file is named .png.
        immutableBpm.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        byte[] byteArray = stream.toByteArray();

        // Base64.DEFAULT wraps the output with a line break every 76 characters, so the uploaded
        // string contains newlines.
        String base64Output = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return base64Output;
    }

    /*===================Update profile pic=====================*/
    private void callUpdateProfilePicApi(String profilePicBase64) {
        final ProgressDialog dialog = Utils.showProgressDialog(context);
        UploadProfilePicRequest uploadProfilePicRequest = createUpdateProfilePicRequest(profilePicBase64);
        Call<UserProfileResponseModel> call = apiClientInterface.updateProfilePhoto(uploadProfilePicRequest);
        call.enqueue(new Callback<UserProfileResponseModel>() {
            @Override
            public void onResponse(Call<UserProfileResponseModel> call, Response<UserProfileResponseModel> response) {
                Utils.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    // This replaces the profile model fetched in onCreate with the upload
                    // response.
                    userProfileResponseModel = response.body();
                    if (userProfileResponseModel.getStatus() == 1) {
                        saveData.save("userProfileUrl", userProfileResponseModel.getImage());
                    } else {
                        if (userProfileResponseModel.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, userProfileResponseModel.getStatusMessage());
                        }
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponseModel> call, Throwable t) {
                Utils.dismissProgressDialog(dialog);
            }
        });
    }

    /**
     * Same three common fields as the get-profile request, plus the Base64 image.
     */
    private UploadProfilePicRequest createUpdateProfilePicRequest(String profilePicBase64) {
        UploadProfilePicRequest uploadProfilePicRequest = new UploadProfilePicRequest();
        uploadProfilePicRequest.setDeviceId(new Utils().getDeviceId(context));
        uploadProfilePicRequest.setLanguageCode(saveData.getString("selected_language"));
        uploadProfilePicRequest.setUserId(saveData.getString("userId"));
        uploadProfilePicRequest.setBase64Image(profilePicBase64);
        return uploadProfilePicRequest;
    }

    /*================Update Profile======================*/
    private void initiateUpdateProfile(String name) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callUpdateProfileApi(name);
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Sends only the name. The label has already changed in showChangeNameDialog, and it is not
     * reverted when this call fails or returns a non-1 status.
     */
    private void callUpdateProfileApi(String name) {
        final ProgressDialog dialog = Utils.showProgressDialog(context);
        EditProfileRequest editProfileRequest = createUpdateProfileRequest(name);
        Call<BaseApiResponse> call = apiClientInterface.editProfileInfo(editProfileRequest);
        call.enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                Utils.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    BaseApiResponse baseApiResponse = response.body();
                    if (baseApiResponse.getStatus() == 1) {
                        // The name is cached only after the server confirms it with status 1.
                        saveData.save("name", name);
                        new Utils().showToast(context, getResources().getString(R.string.profile_updated_successfully));
                    } else {
                        if (baseApiResponse.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, baseApiResponse.getStatusMessage());
                        }
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                Utils.dismissProgressDialog(dialog);
            }
        });
    }

    private EditProfileRequest createUpdateProfileRequest(String name) {
        EditProfileRequest editProfileRequest = new EditProfileRequest();
        editProfileRequest.setDeviceId(new Utils().getDeviceId(context));
        editProfileRequest.setLanguageCode(saveData.getString("selected_language"));
        editProfileRequest.setUserId(saveData.getString("userId"));
        editProfileRequest.setName(name);
        return editProfileRequest;
    }

    /**
     * The dialog's own view supplies the field and save button, so no positive or negative buttons
     * are set on the builder.
     */
    private void showChangeNameDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_change_name, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // The later setCancelable(true) call is the one in force when the dialog is shown, so back
        // still closes it.
        alertDialog.setCancelable(false);

        final EditText et_name = dialogView.findViewById(R.id.et_name);
        Button button = dialogView.findViewById(R.id.btn_save);
        et_name.setText(tv_login_user_detail.getText().toString());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes and the label updates before the request is made. An empty
                // field is sent as an empty name, and when offline the label still changes but
                // nothing is sent.
                alertDialog.dismiss();

                tv_login_user_detail.setText(et_name.getText().toString());
                initiateUpdateProfile(et_name.getText().toString());
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

}
