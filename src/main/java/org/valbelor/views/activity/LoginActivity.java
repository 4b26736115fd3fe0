/*
 * Hosts LoginFragment in R.id.frame_container and passes it the reason login was requested.
 * loadLoginFragment turns the "redirectionType" intent extra into fragment arguments, always adds
 * isFromLogin = true, and passes through any song list sent under "addSongToMyMusic".
 */
package org.valbelor.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.constants.IntentConstants;
import org.valbelor.views.fragment.myMusic.LoginFragment;

public class LoginActivity extends BaseActivity
{
    private static final String TAG_FRAGMENT_LOGIN = "login";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        initWidgets();
        loadLoginFragment();
    }

    private void loadLoginFragment()
    {
        // Load Login Fragment.
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromLogin", true);
        // A missing extra reads as 0 and is matched like any other value. Each of the three known
        // constants is copied through unchanged, and any unmatched value falls back to
        // REDIRECTION_TYPE_LOGIN, so the fragment always receives a valid type.
        switch (getIntent().getIntExtra("redirectionType", 0))
        {
            case IntentConstants.REDIRECTION_TYPE_LOGIN:
                args.putInt("redirectionType", IntentConstants.REDIRECTION_TYPE_LOGIN);
                break;
            case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC:
                args.putInt("redirectionType", IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC);
                break;
            case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION:
                args.putInt("redirectionType", IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION);
                break;
            default:
                args.putInt("redirectionType", IntentConstants.REDIRECTION_TYPE_LOGIN);
                break;
        }

        // The list is copied only when the extra is present, so the fragment sees no
        // "addSongToMyMusic" key when the extra is absent.
        if (getIntent().getSerializableExtra("addSongToMyMusic") != null)
        {
            ArrayList myMusicRequestList = (ArrayList) getIntent().getSerializableExtra("addSongToMyMusic");
            args.putSerializable("addSongToMyMusic", myMusicRequestList);
        }

        loginFragment.setArguments(args);
        // The fragment is added under the "login" tag and pushed on the back stack under that same
        // tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, loginFragment, TAG_FRAGMENT_LOGIN).addToBackStack(TAG_FRAGMENT_LOGIN).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Calling super is what lets FragmentActivity pass results on to fragments that started
        // activities for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initWidgets()
    {
    }
}
