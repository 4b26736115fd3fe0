/*
 * Lets the user choose the app language, English or Hindi, stores the choice and moves on.
 * initWidgets picks the logo and button highlight from the saved "selected_language" and
 * "isLanguageSelected" values. A button click saves the language code, sets the song placeholder
 * drawable on the MyApplication instance and updates both buttons. It then calls setLocale, which
 * switches the resources' locale and hands off to startNewScreen, which routes to the home or
 * walkthrough screen and closes this one.
 */
package org.valbelor.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Locale;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.views.MyApplication;

public class LanguageSelectionScreen extends AppCompatActivity
{
    private Context context;
    private Button btn_lang_english,
            btn_lang_hindi;

    private ApiClientInterface apiClientInterface;
    SaveData saveData;
    private ImageView topView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener()
    {
        btn_lang_english.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveData.save("selected_language", "en");
                MyApplication.getInstance().setSongDrawable(R.drawable.icon_song_placeholder_eng);
                setSelectedButton(btn_lang_english);
                setUnSelectedButton(btn_lang_hindi);
                setLocale("en");
            }
        });

        btn_lang_hindi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveData.save("selected_language", "hi");
                MyApplication.getInstance().setSongDrawable(R.drawable.icon_song_placeholder_hindi);
                setSelectedButton(btn_lang_hindi);
                setUnSelectedButton(btn_lang_english);
                setLocale("hi");
            }
        });
    }

    private void initWidgets()
    {
        context = this;
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        saveData = new SaveData(context);

        btn_lang_english = findViewById(R.id.btn_lang_english);
        btn_lang_hindi = findViewById(R.id.btn_lang_hindi);
        topView=findViewById(R.id.topView);
        // Only "hi", compared ignoring case, selects the Hindi logo. "en", or any other stored
        // value, gets the default logo.
        if(saveData.getString("selected_language").equalsIgnoreCase("hi"))
        {
            topView.setImageResource(R.drawable.icon_kumbh_logo_hindi);
        }
        else
        {
            topView.setImageResource(R.drawable.icon_kumbh_logo1);
        }
        // Before the first choice, neither button is highlighted. After it, "en" highlights
        // English and any other stored value highlights Hindi.
        if(!saveData.getboolean("isLanguageSelected"))
        {
            setUnSelectedButton(btn_lang_hindi);
            setUnSelectedButton(btn_lang_english);
        }
        else
        {
            if(saveData.getString("selected_language").equalsIgnoreCase("en"))
            {
                setSelectedButton(btn_lang_english);
                setUnSelectedButton(btn_lang_hindi);
            }
            else
            {
                setSelectedButton(btn_lang_hindi);
                setUnSelectedButton(btn_lang_english);
            }
        }

    }

    /**
     * Every click updates both buttons, one selected and one unselected, so exactly one stays
     * highlighted.
     */
    private void setUnSelectedButton(Button button)
    {
        button.setTextColor(getResources().getColor(R.color.unselected_lang_color));
        button.setBackgroundResource(R.drawable.language_button_unselected_drawable);
    }

    private void setSelectedButton(Button button)
    {
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundResource(R.drawable.language_button_selected_drawable);
    }

    /**
     * The flag is saved before routing, so later checks of "isLanguageSelected" in initWidgets see
     * that a choice was made. With "isWalkthroughShown" true the user goes to HomeActivity,
     * otherwise to WalkthroughScreen. Either way this screen is finished.
     */
    private void startNewScreen()
    {
        saveData.save("isLanguageSelected", true);
        if (saveData.getboolean("isWalkthroughShown"))
        {
            Intent homeIntent = new Intent(context, HomeActivity.class);
            startActivity(homeIntent);
        }
        else
        {
            Intent walkthroughIntent = new Intent(context, WalkthroughScreen.class);
            startActivity(walkthroughIntent);
        }

        finish();
    }


    /**
     * The Locale is built from the bare code ("en" or "hi") with no country. The current
     * Configuration of this activity's Resources is updated in place with that locale, so strings
     * looked up through these resources afterwards use it. Navigation happens here, so any click
     * that calls setLocale also leaves the screen.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        startNewScreen();
    }
}
