package com.lorbenor.master.backend;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorbenor.master.lib.Utils;
import com.lorbenor.master.models.CloneInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's config and the user's favourites (marker ids and barcode urls), loaded once by
 * ActivityMain.
 */
public class AppInfo {

    private static final String CONFIG_FILE = "app_config.json";
    private static final String PREFERENCES = "app_preferences";
    private static final String FAVOURITES = "favourites";

    private static AppInfo instance;

    public CloneInfo cloneInfo;
    public ArrayList<String> favouritesList = new ArrayList<>();

    public static AppInfo getInstance() {
        return instance;
    }

    /**
     * Reads the config from the assets and the favourites saved in the preferences.
     */
    public static AppInfo load(Context context) throws IOException {
        AppInfo appInfo = new AppInfo();
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8")) {
            appInfo.cloneInfo = new Gson().fromJson(reader, CloneInfo.class);
        }
        Set<String> favourites = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getStringSet(FAVOURITES, null);
        if (favourites != null) {
            appInfo.favouritesList.addAll(favourites);
        }
        instance = appInfo;
        return appInfo;
    }

    public void savePreferences(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putStringSet(FAVOURITES, new HashSet<>(favouritesList)).apply();
    }

    /**
     * The translation of the text in the table, or the text itself when the table has none.
     */
    public static String getTranslatedText(String text, HashMap<String, String> lang) {
        return lang != null && lang.containsKey(text) ? lang.get(text) : text;
    }

    /**
     * Translates the view's text through the table given, or the config's table when it is null.
     */
    public static void translateTextView(TextView textView, HashMap<String, String> lang, AppInfo appInfo) {
        textView.setText(getTranslatedText(textView.getText().toString(), Utils.coalesce(lang, appInfo.cloneInfo.getLang())));
    }
}
