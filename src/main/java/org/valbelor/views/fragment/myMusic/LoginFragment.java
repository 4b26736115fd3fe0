/*
 * Shows a sign-in screen with three routes to one stored session: Google sign-in, Facebook login
 * and email/password login. onCreate prepares both social SDKs, and onCreateView inflates the
 * layout and wires the buttons. A social login reaches the fragment through onActivityResult,
 * which passes the account's name, email and id to createLoginApiRequest and callLogin. The email
 * route goes through isAllLoginDetailValid and initiateNormalLoginApi. Both server calls store the
 * returned key, email, name and user id in SaveData, then redirectToAppropriateScreen reads the
 * fragment arguments "redirectionType" and "addSongToMyMusic" to decide where to go next.
 */
package org.valbelor.views.fragment.myMusic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.constants.Constants;
import org.valbelor.constants.IntentConstants;
import org.valbelor.models.requestModel.LoginApiRequest;
import org.valbelor.models.requestModel.LoginApiResponse;
import org.valbelor.models.requestModel.NormalLoginRequestModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.services.AddSongToMyMusicService;
import org.valbelor.views.activity.AddNewCollectionScreen;
import org.valbelor.views.activity.ForgotPasswordActivity;
import org.valbelor.views.activity.ForgotPasswordViaMobileNumberActivity;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.SignupActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment {
    /**
     * Request code for the Google sign-in activity; onActivityResult matches it to tell the Google
     * result apart from results the Facebook callback manager handles.
     */
    private static final int RC_SIGN_IN = 101;
    /**
     * Root of the inflated layout; initWidgets looks up every widget from it, so it must be set
     * before initWidgets runs.
     */
    View view;
    private LinearLayout ll_facebook_login, ll_google_login;
    private Context context;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager callbackManager;
    private Button btn_skip, btn_normal_signin, btn_forgot_password;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Read from the "isFromLogin" argument in initWidgets; when false the skip button is hidden.
     */
    private boolean isFromLogin = false;
    private EditText et_email, et_password;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private LinearLayout ll_dont_have_account;
    private ImageView imageView2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context has to be set before the two init calls, because both pass it to the sign-in
        // SDKs.
        context = getActivity();
        initGoogleSignIn();
        initFacebookLogin();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating without attaching to the container lets the fragment manager add the view
        // itself.
        view = inflater.inflate(R.layout.fragment_login, container, false);
        initWidgets();
        initWidgetListener();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The auto-managed client is tied to the host activity, so it is released here only when
        // it is still connected.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.stopAutoManage(getActivity());
                mGoogleApiClient.disconnect();
            }
        }
    }

    private void initWidgetListener() {
        ll_google_login.setOnClickListener(view -> {
            startGoogleSignIn();
        });
        ll_facebook_login.setOnClickListener(view -> {
            startLoginWithfacebook();
        });

        // Skipping records a "loginSkipped" flag, opens the home screen and closes the host
        // activity, so back does not return to this screen.
        btn_skip.setOnClickListener(v -> {
            saveData.save("loginSkipped", true);
            Intent intent = new Intent(context, HomeActivity.class);
            startActivity(intent);
            getActivity().finish();
        });

        btn_forgot_password.setOnClickListener(v -> {
            showPasswordResetDialog();
        });

        btn_normal_signin.setOnClickListener(v -> {
            if (isAllLoginDetailValid()) {
                startNormalLogin();
            }
        });

        // Signup receives the same redirection type and song payload, so it can finish the
        // interrupted action after registration; this needs arguments holding "redirectionType".
        ll_dont_have_account.setOnClickListener(v -> {
            Intent intent = new Intent(context, SignupActivity.class);
            int redirectionType = getArguments().getInt("redirectionType");
            intent.putExtra("redirectionType", redirectionType);
            switch (redirectionType) {
                case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC:
                    // Only the add-to-my-music case checks for a missing payload; for the
                    // collection case the list is passed on as it is.
                    if (getArguments().getSerializable("addSongToMyMusic") != null) {
                        intent.putExtra("addSongToMyMusic", getArguments().getSerializable("addSongToMyMusic"));
                    }
                    break;
                case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION:
                    intent.putExtra("addSongToMyMusic", (ArrayList) getArguments().getSerializable("addSongToMyMusic"));
                    break;
                default:
                    break;
            }
            startActivity(intent);
            getActivity().finish();
        });
    }

    private void initWidgets() {
        ll_facebook_login = view.findViewById(R.id.ll_facebook_login);
        ll_google_login = view.findViewById(R.id.ll_google_login);
        btn_skip = view.findViewById(R.id.btn_skip);
        btn_normal_signin = view.findViewById(R.id.btn_normal_signin);
        et_email = view.findViewById(R.id.et_email);
        et_password = view.findViewById(R.id.et_password);
        btn_forgot_password = view.findViewById(R.id.btn_forgot_password);
        ll_dont_have_account = view.findViewById(R.id.ll_dont_have_account);
        imageView2 = view.findViewById(R.id.imageView2);
        saveData = new SaveData(context);
        // Both saveData and apiClientInterface are created here and are later used by the server
        // callbacks, so no login can start before the view exists.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        isFromLogin = getArguments().getBoolean("isFromLogin");
        // INVISIBLE hides the skip button but keeps its layout space, so the other widgets do not
        // move.
        if (!isFromLogin) {
            btn_skip.setVisibility(View.INVISIBLE);
        }

        // When the stored language is "hi" the Hindi logo is shown; any other value shows the
        // default logo.
        if (saveData.getString("selected_language").equalsIgnoreCase("hi")) {
            imageView2.setImageResource(R.drawable.icon_kumbh_logo_hindi);
        } else {
            imageView2.setImageResource(R.drawable.icon_kumbh_logo1);
        }
    }

    private void initGoogleSignIn() {
        // The current millisecond, from 0 to 999, serves as the client id that enableAutoManage
        // needs to register the client with the activity.
        int GOOGLE_API_CLIENT_ID = Calendar.getInstance().get(Calendar.MILLISECOND);
        // Requesting email and profile makes getEmail, getDisplayName and getPhotoUrl available on
        // the account that handleSignInResult reads.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
// Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        // Built alongside the sign-in client; onPause is the only place in this class that uses it
        // again, to stop auto-management and disconnect.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(getActivity(), GOOGLE_API_CLIENT_ID, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void startGoogleSignIn() {
        // The result comes back to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in, including a cancelled one, as ApiException, so
            // the catch block below handles every unsuccessful result.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String name = account.getDisplayName();
            String email = account.getEmail();
            String socialMediaId = account.getId();
            System.out.println("account.getPhotoUrl() = " + account.getPhotoUrl());
            // Accounts without a photo keep whatever profile address was stored before.
            if (account.getPhotoUrl() != null) {
                saveData.save("userProfileUrl", account.getPhotoUrl().toString());
            }
            LoginApiRequest loginApiRequest = createLoginApiRequest(name, email, socialMediaId, Constants.SOCIAL_MEDIA_PLATFORM_GOOGLE);
            callLoginApi(loginApiRequest);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            e.printStackTrace();
            Log.e("TAG", "signInResult:failed code=" + e.getStatusCode() + "error message====" + e.getLocalizedMessage());
            Toast.makeText(context, getResources().getString(R.string.google_login_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void initFacebookLogin() {
        // sdkInitialize and activateApp run before the callback is registered, so the login
        // manager is ready when the Facebook button is pressed.
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        AppEventsLogger.activateApp(context);
        callbackManager = CallbackManager.Factory.create();
        // The callback fires only when callbackManager receives the activity result, which
        // onActivityResult forwards to it.
        LoginManager.getInstance().registerCallback(callbackManager , new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("onSuccess of facebook has been called = " + loginResult);
                getUserProfileDetailFromFacebook(loginResult);
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only logs and leaves the screen as it is.
                System.out.println("onCancel of facebook has been called = ");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("onError of facebook has been called = " + exception.toString());
                Toast.makeText(context, getResources().getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startLoginWithfacebook() {
        // Logging out first clears any current Facebook session, so each tap starts a new login
        // with the permissions below.
        LoginManager.getInstance().logOut();
        // Passing the fragment makes the login result arrive in this fragment's onActivityResult
        // and not only in the activity's.
        LoginManager.getInstance().logInWithReadPermissions(
                LoginFragment.this,
                Arrays.asList("public_profile", "email"));
    }

    private void getUserProfileDetailFromFacebook(LoginResult loginResult) {
        // The Graph request runs asynchronously, and its callback continues the login with the
        // profile fields it returns.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(), (object, response) -> {
                    // A failed request, e.g. on a network error, brings no profile
                    if (object == null) {
                        Toast.makeText(context, getResources().getString(R.string.facebook_login_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.v("LoginActivity Response ", object.toString());
                    try {
                        // getString throws JSONException when a field is absent, for example when
                        // the user declined the email permission, which leads to the
                        // email-not-found toast.
                        String name = object.getString("name");
                        String email = object.getString("email");
                        String socialMediaId = object.getString("id");
                        // The picture address is built from the account id alone, so it is saved
                        // before the email check and is kept even when no login follows.
                        String profileUrl = "https://graph.facebook.com/" + socialMediaId + "/picture?type=large";
                        saveData.save("userProfileUrl", profileUrl);
                        System.out.println("profileUrl = " + profileUrl);
                        // An empty email stops the flow without any message, and no server login
                        // is attempted.
                        if (email != null && !email.isEmpty()) {
                            LoginApiRequest loginApiRequest = createLoginApiRequest(name,
                                    email, socialMediaId, Constants.SOCIAL_MEDIA_PLATFORM_FACEBOOK);
                            callLoginApi(loginApiRequest);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FacebookSdk.getApplicationContext(), getResources().getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
                    }
                });
        Bundle parameters = new Bundle();
        // Only id, name and email are requested, matching the three fields read above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the Facebook callback manager first, which acts only on its
        // own request codes, and RC_SIGN_IN is then checked for Google.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Shared by the Google and Facebook paths; the platform constant tells the server which
     * provider the social id belongs to.
     */
    private LoginApiRequest createLoginApiRequest(String name, String email, String socialMediaId, String socialMediaPlatform) {
        LoginApiRequest loginApiRequest = new LoginApiRequest();
        loginApiRequest.setEmail(email);
        loginApiRequest.setName(name);
        loginApiRequest.setSocialMediaid(socialMediaId);
        loginApiRequest.setSocialMediaPlateform(socialMediaPlatform);
        loginApiRequest.setDeviceId(new Utils().getDeviceId(context));
        loginApiRequest.setLanguageCode(saveData.getString("selected_language"));
        // Sends the user id that an earlier successful login stored, together with the stored
        // language.
        loginApiRequest.setUserId(saveData.getString("userId"));
        return loginApiRequest;
    }

    private void callLoginApi(LoginApiRequest loginApiRequest) {
        // Without a network the request is never sent and only the internet dialog is shown.
        if (NetworkUtils.isNetworkAvailable(context)) {
            callLogin(loginApiRequest);
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * loginOrRegister either signs in an existing social account or creates one; getExistUser in
     * the response tells the two cases apart.
     */
    private void callLogin(LoginApiRequest loginApiRequest) {
        Call<LoginApiResponse> call = apiClientInterface.loginOrRegister(loginApiRequest);
        call.enqueue(new Callback<LoginApiResponse>() {
            @Override
            public void onResponse(Call<LoginApiResponse> call, Response<LoginApiResponse> response) {
                // The response can arrive after the fragment has been detached, and getResources
                // or getArguments would then fail, so the callback returns at once.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    LoginApiResponse response1 = response.body();
                    // A status of 1 means success; any other value goes to the token check or to
                    // the server's status message.
                    if (response1.getStatus() == 1) {
                        // These four values form the session that other screens read through
                        // SaveData, so they are saved before the redirect.
                        saveData.save("authorizationHeader", response1.getAccessKey());
                        saveData.save("email", response1.getEmail());
                        saveData.save("name", response1.getName());
                        saveData.save("userId", String.valueOf(response1.getUserId()));

                        //check if user is registered or not to synchronize data to appsFlyer
                        if (response1.getExistUser() != 1) {
                            syncAppsFlyerdata(response1.getEmail(), "signupSuccess");
                        }
                        redirectToAppropriateScreen();
                    } else {
                        // An invalidToken of 1 starts the token refresh service in place of
                        // showing the server message.
                        if (response1.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, response1.getStatusMessage());
                        }
                        //notifying appsflyer about fail account registration
                        syncAppsFlyerdata(response1.getEmail(), "signupFail");
                    }
                } else {
                    // A non-2xx HTTP response shows the generic toast, while a transport failure
                    // below shows the server error toast.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<LoginApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Wraps the email and signup status in a map and sends it as one "userRegistration" event.
     */
    private void syncAppsFlyerdata(String email, String signupStatus) {
        Map<String, Object> eventDetailMap = new HashMap<>();
        eventDetailMap.put("email", email);
        eventDetailMap.put("signupStatus", signupStatus);
        new Utils().syncAppsFlyerData("userRegistration", eventDetailMap);
    }


    private void redirectToAppropriateScreen() {
        // The redirection type comes from the arguments the host set; an unknown value falls to
        // default, and the user stays on this screen after logging in.
        int redirectionType = getArguments().getInt("redirectionType");
        switch (redirectionType) {
            case IntentConstants.REDIRECTION_TYPE_LOGIN:
                startActivity(new Intent(context, HomeActivity.class));
                getActivity().finish();
                break;
            case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC:
                // The song is handed to a background service so it is added to My Music after the
                // host activity finishes.
                if (getArguments().getSerializable("addSongToMyMusic") != null) {
                    Intent in = new Intent(context, AddSongToMyMusicService.class);
                    in.putExtra("addSongToMyMusic", getArguments().getSerializable("addSongToMyMusic"));
                    context.startService(in);
                }
                getActivity().finish();
                break;
            case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION:
                Intent in = new Intent(context, AddNewCollectionScreen.class);
                // Opens the collection screen with the first element of the "addSongToMyMusic"
                // list, so the list must contain at least one song.
                in.putExtra("selectedSongToPlay", (Serializable) ((ArrayList) getArguments().getSerializable("addSongToMyMusic")).get(0));
                startActivity(in);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void startNormalLogin() {
        // Same network check as callLoginApi, but this path sends the typed email and password.
        if (NetworkUtils.isNetworkAvailable(context)) {
            initiateNormalLoginApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Checks run in order and stop at the first problem, which gets its own toast. For example,
     * with both fields empty only the enter-email message appears; with a badly formed email and
     * an empty password only the valid-email message appears.
     */
    private boolean isAllLoginDetailValid() {
        boolean isValid = false;
        if (et_email.getText().toString().isEmpty()) {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_email));
        } else if (!Utils.isEmailValid(et_email.getText().toString())) {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_valid_email));
        } else if (et_password.getText().toString().isEmpty()) {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_password));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Stores the same session fields as callLogin on success, but on failure it only shows the
     * server message, without the token refresh or the signup-fail event.
     */
    private void initiateNormalLoginApi() {
        NormalLoginRequestModel normalLoginRequestModel = createNormalLoginApiRequest();
        Call<LoginApiResponse> call = apiClientInterface.doNormalLogin(normalLoginRequestModel);
        call.enqueue(new Callback<LoginApiResponse>() {
            @Override
            public void onResponse(Call<LoginApiResponse> call, Response<LoginApiResponse> response) {
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    LoginApiResponse response1 = response.body();
                    if (response1.getStatus() == 1) {
                        saveData.save("authorizationHeader", response1.getAccessKey());
                        saveData.save("email", response1.getEmail());
                        saveData.save("name", response1.getName());
                        saveData.save("userId", String.valueOf(response1.getUserId()));

                        //check if user is registered or not to synchronize data to appsFlyer
                        if (response1.getExistUser() != 1) {
                            syncAppsFlyerdata(response1.getEmail(), "signupSuccess");
                        }
                        redirectToAppropriateScreen();
                    } else {
                        new Utils().showToast(context, response1.getStatusMessage());
                    }
                } else {
                    // Here a non-2xx response shows the server error toast, unlike the generic
                    // toast in callLogin.
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<LoginApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private NormalLoginRequestModel createNormalLoginApiRequest() {
        NormalLoginRequestModel normalLoginRequestModel = new NormalLoginRequestModel();
        // The email and password are sent exactly as typed; isAllLoginDetailValid has already
        // checked that they are present and that the email is well formed.
        normalLoginRequestModel.setEmail(et_email.getText().toString());
        normalLoginRequestModel.setPassword(et_password.getText().toString());
        normalLoginRequestModel.setLanguageCode(saveData.getString("selected_language"));
        normalLoginRequestModel.setDeviceId(new Utils().getDeviceId(context));
        return normalLoginRequestModel;
    }

    private void showPasswordResetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog offers two reset routes, mobile number or email, each starting its own
        // activity.
        View dialogView = inflater.inflate(R.layout.dialog_choose_password_reset_method, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        Button btn_via_mobile = dialogView.findViewById(R.id.btn_via_mobile);
        Button btn_via_email = dialogView.findViewById(R.id.btn_via_email);

        //reset via mobile number
        btn_via_mobile.setOnClickListener(v -> {
            // The dialog is dismissed before the activity starts, and the host is not finished, so
            // pressing back returns to this login screen.
            alertDialog.dismiss();
            Intent intent = new Intent(context, ForgotPasswordViaMobileNumberActivity.class);
            startActivity(intent);
        });

        //reset via email
        btn_via_email.setOnClickListener(v -> {
            alertDialog.dismiss();
            Intent intent = new Intent(context, ForgotPasswordActivity.class);
            startActivity(intent);
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    private void startHomeScreen() {
    }

}
