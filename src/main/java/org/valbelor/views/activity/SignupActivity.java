/*
 * Registration screen that creates an account either from a name, email and password form or
 * through Facebook or Google sign-in. The form path validates the fields, checks connectivity and
 * posts a NormalRegisterRequestModel. On status 1 it hands off to email OTP verification and
 * passes along the caller's redirection extras. Both social paths collect name, email and provider
 * id, build a LoginApiRequest and post it to loginOrRegister; on status 1 the returned access key
 * and user details are stored in SaveData and the home screen opens. onCreate must run initWidgets
 * before the Google and Facebook setup, because both use the context it assigns, and
 * onActivityResult routes provider results back to the Facebook callback manager and the Google
 * handler.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.constants.Constants;
import org.valbelor.constants.IntentConstants;
import org.valbelor.models.requestModel.LoginApiRequest;
import org.valbelor.models.requestModel.LoginApiResponse;
import org.valbelor.models.requestModel.NormalRegisterRequestModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds view references and API and storage helpers that are assigned in initWidgets, so none of
 * them can be used before onCreate has called it.
 */
public class SignupActivity extends AppCompatActivity {
    private Context                             context;
    private EditText                            et_name, et_email, et_password, et_confirm_password;
    private Button                              btn_normal_signup, btn_skip;
    private LinearLayout                        ll_facebook_signup, ll_google_signup, ll_already_have_account;
    private SaveData                            saveData;
    private ApiClientInterface                  apiClientInterface;
    /**
     * Request code passed with the Google sign-in intent and compared in onActivityResult to pick
     * the Google result handler.
     */
    private static final int                    RC_SIGN_IN = 101;
    /**
     * Receives each activity result first, so the Facebook callback registered in
     * initFacebookLogin can fire.
     */
    private CallbackManager                     callbackManager;
    /**
     * Built with enableAutoManage bound to this activity, so its connection follows the activity
     * lifecycle.
     */
    private GoogleApiClient                     mGoogleApiClient;
    /**
     * Supplies the sign-in intent launched by startGoogleSignIn.
     */
    private GoogleSignInClient                  mGoogleSignInClient;
    private ImageView                           imageView2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        // Must come first: it assigns context, saveData and apiClientInterface, which the later
        // init calls and every click listener rely on.
        initWidgets();
        initGoogleSignIn();
        initFacebookLogin();
        initWidgetListener();
    }

    private void initWidgetListener() {
        // Skip and "already have an account" both just finish, returning to whatever screen
        // launched this one.
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll_already_have_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_normal_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when validation passes; the validator itself shows the
                // toast for the first failing field.
                if(isAllDetailValid())
                {
                    registerNormalUser();
                }
            }
        });
        ll_facebook_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginWithfacebook();
            }
        });
        ll_google_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

    }

    private void initWidgets()
    {
        // The activity itself serves as the context for toasts, dialogs, SaveData and the API
        // client.
        context                  = SignupActivity.this;
        saveData                 = new SaveData(context);
        apiClientInterface       = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        et_name                  = findViewById(R.id.et_name);
        et_email                 = findViewById(R.id.et_email);
        et_password              = findViewById(R.id.et_password);
        et_confirm_password      = findViewById(R.id.et_confirm_password);
        btn_normal_signup        = findViewById(R.id.btn_normal_signup);
        ll_facebook_signup       = findViewById(R.id.ll_facebook_signup);
        ll_google_signup         = findViewById(R.id.ll_google_signup);
        ll_already_have_account  = findViewById(R.id.ll_already_have_account);
        btn_skip                 = findViewById(R.id.btn_skip);
        imageView2               = findViewById(R.id.imageView2);

        // The logo follows the stored language code: "hi", in any letter case, picks the Hindi
        // logo, and any other value picks the default.
        if(saveData.getString("selected_language").equalsIgnoreCase("hi")){
            imageView2.setImageResource(R.drawable.icon_kumbh_logo_hindi);
        }else {
            imageView2.setImageResource(R.drawable.icon_kumbh_logo1);
        }
    }

    private boolean isAllDetailValid()
    {
        // Checks run in a fixed order and stop at the first failure, so only one toast appears;
        // for example, an empty name with a malformed email reports only the missing name.
        if(et_name.getText().toString().isEmpty())
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_name));
            return false;
        }
        else if(et_email.getText().toString().isEmpty())
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_email));
            return false;
        }
        else if(!Utils.isEmailValid(et_email.getText().toString()))
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_valid_email));
            return false;
        }
        else if(et_password.getText().toString().isEmpty())
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_password));
            return false;
        }
        else if(et_confirm_password.getText().toString().isEmpty())
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_confirm_password));
            return false;
        }
        else if(!et_confirm_password.getText().toString().equals(et_password.getText().toString()))
        {
            new Utils().showToast(context, getResources().getString(R.string.password_does_not_match));
            return false;
        }
        return true;
    }

    private void registerNormalUser() {
        // Connectivity is checked before any request; when offline, the internet dialog is shown
        // and nothing is sent.
        if(NetworkUtils.isNetworkAvailable(context))
        {
            callNormalRegisterApi();
        }
        else
        {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callNormalRegisterApi() {
        // The dialog opened here is dismissed in both onResponse and onFailure, so it closes on
        // every outcome.
        ProgressDialog  dialog = Utils.showProgressDialog(context);
        NormalRegisterRequestModel normalRegisterRequestModel = createNormalRegisterRequestModel();
        Call<LoginApiResponse> call = apiClientInterface.registerUser(normalRegisterRequestModel);
        call.enqueue(new Callback<LoginApiResponse>() {
            @Override
            public void onResponse(Call<LoginApiResponse> call, Response<LoginApiResponse> response) {
                Utils.dismissProgressDialog(dialog);
                if(response.isSuccessful())
                {
                    LoginApiResponse loginApiResponse = response.body();
                    // Status 1 means the registration was accepted. The signup-success analytics
                    // event is sent only when existUser is not 1, so an account the server already
                    // knew is not counted again.
                    if (loginApiResponse.getStatus() == 1)
                    {
                        new Utils().showToast(context, getResources().getString(R.string.registeration_done_successfully));
                        if(loginApiResponse.getExistUser() != 1)
                            syncAppsFlyerdata(loginApiResponse.getEmail(),"signupSuccess");
                        // Unlike the social path, form signup stores no credentials here; it moves
                        // straight on to email OTP verification.
                        redirectToAppropriateScreen();
                    }
                    else
                    {
                        // Any status other than 1 logs a signup-failure event and shows the
                        // server's own message.
                        syncAppsFlyerdata(loginApiResponse.getEmail(),"signupFail");
                        new Utils().showToast(context, loginApiResponse.getStatusMessage());
                    }
                }
                else
                {
                    // Reached for non-2xx HTTP responses; the body is not read.
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<LoginApiResponse> call, Throwable t) {
                // On a transport failure, the dialog is closed and no message is shown.
                Utils.dismissProgressDialog(dialog);
            }
        });
    }

    private void redirectToAppropriateScreen() {
        // Falls back to REDIRECTION_TYPE_LOGIN when the launching intent has no "redirectionType".
        // The value is forwarded unchanged to the OTP screen together with the entered email and
        // isFromSignup=true.
        int redirectionType = getIntent().getIntExtra("redirectionType",IntentConstants.REDIRECTION_TYPE_LOGIN);
        Intent  intent  = new Intent(context, OTPVerificationActivityForEmail.class);
        intent.putExtra("email",et_email.getText().toString());
        intent.putExtra("isFromSignup",true);
        intent.putExtra("redirectionType",redirectionType);
        // Only the two song redirection types carry a song payload onward. For add-to-my-music it
        // is copied only when present; for add-to-collection it is copied as an ArrayList without
        // a null check.
        switch (redirectionType)
        {
            case    IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC:
                if(getIntent().getSerializableExtra("addSongToMyMusic") != null)
                {
                    intent.putExtra("addSongToMyMusic",getIntent().getSerializableExtra("addSongToMyMusic"));

                }
                break;

            case    IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION:
                intent.putExtra("addSongToMyMusic",(ArrayList)getIntent().getSerializableExtra("addSongToMyMusic"));
                break;

            default:
                break;
        }
        startActivity(intent);
        // Finishing removes signup from the back stack, so pressing back on the OTP screen skips
        // it.
        finish();
    }

    private void startHomeScreen() {
        // Used only after a successful social login; finish keeps signup from reappearing on back.
        startActivity(new Intent(context, HomeActivity.class));
        finish();
    }

    private void syncAppsFlyerdata(String email, String signupStatus) {
        // Builds a two-entry map of email and signupStatus ("signupSuccess" or "signupFail") and
        // sends it as a "userRegistration" event.
        Map<String, Object> eventValue = new HashMap();
        eventValue.put("email", email);
        eventValue.put("signupStatus", signupStatus);
        new Utils().syncAppsFlyerData("userRegistration",eventValue);
    }

    private NormalRegisterRequestModel createNormalRegisterRequestModel() {
        NormalRegisterRequestModel normalRegisterRequestModel = new NormalRegisterRequestModel();
        // The password is sent as typed; the confirm field is not sent, since it only served
        // validation.
        normalRegisterRequestModel.setEmail(et_email.getText().toString());
        normalRegisterRequestModel.setPassword(et_password.getText().toString());
        normalRegisterRequestModel.setName(et_name.getText().toString());
        normalRegisterRequestModel.setDeviceId(new Utils().getDeviceId(context));
        // Uses the same "selected_language" key that chose the logo in initWidgets.
        normalRegisterRequestModel.setLanguageCode(saveData.getString("selected_language"));
        return normalRegisterRequestModel;
    }

    // **************************************************Google Sign In***************************************************************//
    private void initGoogleSignIn() {
        // The current millisecond of the clock, a value from 0 to 999, is used as the auto-manage
        // client id.
        int clientId = Calendar.getInstance().get(Calendar.MILLISECOND);
        // Default sign-in plus email and profile scopes, so the account supplies the display name,
        // email and id needed for the login request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(this, clientId, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void startGoogleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch block
            // logs the status code and shows google_login_failed.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String googleUserName = account.getDisplayName();
            String googleUserEMail = account.getEmail();
            String googleUserId = account.getId();
            System.out.println("account.getPhotoUrl() = " + account.getPhotoUrl());
            // The photo URL is saved only when the account has one; otherwise any earlier
            // "userProfileUrl" value is left in place.
            if(account.getPhotoUrl()!=null)
                saveData.save("userProfileUrl", account.getPhotoUrl().toString());
            // The Google account id becomes the social media id, and the platform constant tells
            // the server which provider it came from.
            LoginApiRequest request = createLoginApiRequest(googleUserName,googleUserEMail,googleUserId,Constants.SOCIAL_MEDIA_PLATFORM_GOOGLE);
            callLoginApi(request);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
            Log.e("TAG", "signInResult:failed code=" + e.getStatusCode() + "error message====" + e.getLocalizedMessage());
            Toast.makeText(context, getResources().getString(R.string.google_login_failed), Toast.LENGTH_SHORT).show();
        }
    }

    // ******************************************Facebook Sign Up***********************************************************************//

    private void initFacebookLogin()
    {
        // The SDK is initialised and app activation is logged before the login callback is
        // registered.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(context);
        callbackManager = CallbackManager.Factory.create();
        // Registered on the LoginManager singleton; its callbacks run only after onActivityResult
        // passes results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        //Handle Success Case
                        System.out.println("onSuccess of facebook has been called = "+loginResult);
                        // Success only yields an access token, so the name and email are fetched
                        // with a separate Graph request.
                        getUserProfileDetailFromFacebook(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login shows nothing and sends no request.
                        System.out.println("onCancel of facebook has been called = ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        System.out.println("onError of facebook has been called = "+exception.toString());
                        Toast.makeText(context, getResources().getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void startLoginWithfacebook() {
        // Logging out first clears any current Facebook session, so the login flow runs afresh
        // asking for public_profile and email.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(
                SignupActivity.this, Arrays.asList("public_profile", "email"));
    }

    private void getUserProfileDetailFromFacebook(LoginResult loginResult) {
        // Requests the current user's profile with the access token from the login result; the
        // response is handled asynchronously in onCompleted.
        GraphRequest request = GraphRequest.newMeRequest( loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted( JSONObject jsonObject, GraphResponse response) {
                        // A failed request, e.g. on a network error, brings no profile
                        if(jsonObject == null)
                        {
                            Toast.makeText(context, getResources().getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.v("LoginActivity Response ", jsonObject.toString());
                        try {
                            // getString throws JSONException when a field is absent, for example
                            // when the email permission was declined, which lands in the catch
                            // block and shows email_not_found.
                            String facebookUserName     = jsonObject.getString("name");
                            String facebookUserEMail    = jsonObject.getString("email");
                            String facebookUserId       = jsonObject.getString("id");
                            // The picture URL is built from the user id and saved before the email
                            // check, so it is stored even when no login request follows.
                            String profileUrl           = "https://graph.facebook.com/"+facebookUserId+"/picture?type=large";
                            saveData.save("userProfileUrl", profileUrl);
                            System.out.println("profileUrl = "+profileUrl);
                            // An empty email sends no login request and shows no message.
                            if(facebookUserEMail!=null && !facebookUserEMail.isEmpty())
                            {
                                LoginApiRequest request = createLoginApiRequest(facebookUserName,facebookUserEMail,facebookUserId,Constants.SOCIAL_MEDIA_PLATFORM_FACEBOOK);
                                callLoginApi(request);
                            }
                        }
                        catch (JSONException e) {
                            e         .printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the response to the three fields that onCompleted reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the Facebook callback manager first; only RC_SIGN_IN is then
        // treated as a Google result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Shared builder for both providers; the platform argument is one of the SOCIAL_MEDIA_PLATFORM
     * constants. The device id and the stored language and user id are added here.
     */
    private LoginApiRequest createLoginApiRequest(String userName, String userEmail, String socialMediaId, String platform) {
        LoginApiRequest loginApiRequest             = new LoginApiRequest();
        loginApiRequest.setEmail(userEmail);
        loginApiRequest.setName(userName);
        loginApiRequest.setSocialMediaid(socialMediaId);
        loginApiRequest.setSocialMediaPlateform(platform);
        loginApiRequest.setDeviceId(new Utils().getDeviceId(context));
        loginApiRequest.setLanguageCode(saveData.getString("selected_language"));
        // Sends whatever is stored under "userId"; callLogin overwrites that key after each
        // successful login.
        loginApiRequest.setUserId(saveData.getString("userId"));
        return loginApiRequest;
    }

    private void callLoginApi(LoginApiRequest loginApiRequest) {
        // Same connectivity gate as the form path: when offline, the internet dialog is shown and
        // nothing is sent.
        if(NetworkUtils.isNetworkAvailable(context))
        {
            callLogin(loginApiRequest);
        }
        else
        {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callLogin(LoginApiRequest loginApiRequest) {
        // No progress dialog is shown for this call, unlike the form registration.
        Call<LoginApiResponse> call = apiClientInterface.loginOrRegister(loginApiRequest);
        call.enqueue(new Callback<LoginApiResponse>() {
            @Override
            public void onResponse(Call<LoginApiResponse> call, Response<LoginApiResponse> response) {
                if(response.isSuccessful())
                {
                    LoginApiResponse loginApiResponse = response.body();
                    // Status 1 stores the access key as "authorizationHeader" and the numeric user
                    // id as a string, so later reads through SaveData.getString see text.
                    if (loginApiResponse.getStatus() == 1)
                    {
                        saveData.save("authorizationHeader", loginApiResponse.getAccessKey());
                        saveData.save("email", loginApiResponse.getEmail());
                        saveData.save("name", loginApiResponse.getName());
                        saveData.save("userId", String.valueOf(loginApiResponse.getUserId()));
                        // Same rule as form signup: the success event is sent only when existUser
                        // is not 1.
                        if(loginApiResponse.getExistUser() != 1)
                            syncAppsFlyerdata(loginApiResponse.getEmail(),"signupSuccess");
                        startHomeScreen();
                    }
                    else
                    {
                        // invalidToken 1 starts the token refresh service instead of showing the
                        // server message; the failure event is logged in both cases.
                        if (loginApiResponse.getInvalidToken() == 1)
                        {
                            Utils.startTokenRefreshService(context);
                        }
                        else
                        {
                            new Utils().showToast(context, loginApiResponse.getStatusMessage());
                        }
                        syncAppsFlyerdata(loginApiResponse.getEmail(),"signupFail");
                    }
                }
                else
                {
                    // A non-2xx response shows the default toast, while a transport failure in
                    // onFailure shows the server-error toast.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<LoginApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }
}
