package com.lorbenor.master;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbenor.master.backend.ActionsInterface;
import com.lorbenor.master.backend.AppInfo;
import com.lorbenor.master.backend.Finals;
import com.lorbenor.master.lib.Utils;
import com.lorbenor.master.models.Action;
import com.lorbenor.master.models.CloneInfo;
import com.lorbenor.master.models.Element;

import java.io.IOException;

import sdk.lorbenor.ArFragment;
import sdk.lorbenor.ArInitLorbenorInterface;
import sdk.lorbenor.ArLorbenor;

/**
 * The app's start: reads its config, starts the SDK with the config's client key, builds the side
 * navigation and shows the app's screens, the AR scan once the SDK is ready.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * A screen's request runs here; an element of the side navigation has run its action already,
     * so the drawer only closes behind it.
     */
    public ActionsInterface actionListener = new ActionsInterface() {
        @Override
        public void onActionRequested(Element element, Action action) {
            if (element == null) {
                action.performAction(ActivityMain.this);
            } else {
                drawerLayout.closeDrawers();
            }
        }
    };

    private AppInfo appInfo;
    private DrawerLayout drawerLayout;
    private TextView textViewStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loaded before the screens that the system restores read it.
        try {
            appInfo = AppInfo.load(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        textViewStatus = findViewById(R.id.textViewStatus);

        CloneInfo.SideNavigationModel sideNavigation = appInfo.cloneInfo.getSideNavigation();
        LinearLayout layoutSideNavigation = findViewById(R.id.layoutSideNavigation);
        for (Element element : sideNavigation.getItems()) {
            // An element of a type Element does not know has no view and is left out, as inside a container.
            View view = element.getView(this, appInfo.cloneInfo.getLang(), sideNavigation.getStyle(), actionListener, true);
            if (view != null) {
                layoutSideNavigation.addView(view);
            }
        }
        // The status line shows while the SDK starts and loads, and then over the AR scan only.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fragmentManager, Fragment fragment) {
                if (fragment.getId() == R.id.layoutContent) {
                    textViewStatus.setVisibility(fragment instanceof ArFragment ? View.VISIBLE : View.GONE);
                }
            }
        }, false);

        showStatus(getString(R.string.app_status_starting));
        ArLorbenor.getInstance().init(this, appInfo.cloneInfo.getClientKey(), new ArInitLorbenorInterface() {
            @Override
            public void onStarted(boolean success, String error) {
                showStatus(success ? getString(R.string.app_status_loading) : Utils.coalesce(error, getString(R.string.app_status_error)));
            }

            @Override
            public void onReady() {
                showStatus(getString(R.string.app_status_ready));
                showFirstScreen();
            }

            @Override
            public void onLoadingPercent(int percent) {
                showStatus(getString(R.string.app_status_loading));
                textViewStatus.append(" " + percent + "%");
            }

            @Override
            public void onLoadingError() {
                showStatus(getString(R.string.app_status_loading_error));
                showFirstScreen();
            }
        });
    }

    /**
     * The AR scan, once the SDK holds its settings and markers, unless a screen is shown already.
     */
    private void showFirstScreen() {
        if (getSupportFragmentManager().findFragmentById(R.id.layoutContent) == null) {
            runAction(Finals.ActionType.AR);
        }
    }

    private void showStatus(String text) {
        textViewStatus.setText(AppInfo.getTranslatedText(text, appInfo.cloneInfo.getLang()));
    }

    /**
     * BACK returns to the screen before (or closes the app on the first one), DRAWER opens the side
     * navigation, the other types show their screen.
     */
    public void runAction(Finals.ActionType type) {
        Fragment fragment;
        Bundle arguments = new Bundle();
        switch (type) {
            case BACK:
                onBackPressed();
                return;
            case DRAWER:
                drawerLayout.openDrawer(GravityCompat.START);
                return;
            case AUDIO:
                fragment = new FragmentAudio();
                break;
            case BEACONS:
                fragment = new FragmentBeacons();
                arguments.putString("title", AppInfo.getTranslatedText(getString(R.string.app_beacons_title), appInfo.cloneInfo.getLang()));
                break;
            case HISTORY:
            case FAVOURITES:
                fragment = new FragmentHistory();
                arguments.putBoolean("starred", type == Finals.ActionType.FAVOURITES);
                break;
            default:
                // The one AR scan, where it exists, comes back: the screens over it are taken off, as BACK does.
                Fragment arFragment = getSupportFragmentManager().findFragmentByTag(ArFragment.class.getName());
                if (arFragment != null) {
                    while (getSupportFragmentManager().findFragmentById(R.id.layoutContent) != arFragment && getSupportFragmentManager().popBackStackImmediate()) {
                    }
                    return;
                }
                fragment = new ArFragment();
        }
        fragment.setArguments(arguments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, fragment, fragment.getClass().getName());
        if (getSupportFragmentManager().findFragmentById(R.id.layoutContent) != null) {
            transaction.addToBackStack(null);
        }
        // The SDK may report ready after the activity saved its state (a rotation): the screen is then left out.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called by each screen once its view is made: gives its texts the app's regular font.
     */
    public void runCustomCodeInFragment(Fragment fragment) {
        String font = appInfo.cloneInfo.getStyle().getFontFamilyRegular();
        int fontId = getResources().getIdentifier(font.toLowerCase().replaceAll("-", "_").replaceAll(".ttf", "").replaceAll(".otf", ""), "font", getPackageName());
        setFont(fragment.getView(), ResourcesCompat.getFont(this, fontId));
    }

    private static void setFont(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setFont(((ViewGroup) view).getChildAt(i), typeface);
            }
        }
    }
}
