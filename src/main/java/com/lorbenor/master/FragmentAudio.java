/*
 * Audio-listening screen built on AudioFragment. It inflates its layout and routes the back, exit
 * and drawer taps to ActivityMain's actionListener. On each resume it starts three ear animations
 * and a repeating pulse driven by a Timer, and on pause it cancels that Timer. The host activity
 * must be ActivityMain, because every listener casts getActivity() to it.
 */
package com.lorbenor.master;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbenor.master.backend.AppInfo;
import com.lorbenor.master.backend.Finals;
import com.lorbenor.master.models.Action;

import java.util.Timer;
import java.util.TimerTask;

import sdk.lorbenor.AudioFragment;

public class FragmentAudio extends AudioFragment {

    private AppInfo appInfo;
    private RelativeLayout layExitAudio;
    private ImageView buttonBack;
    private ImageView buttonDrawer;
    private ImageView imageViewEar1;
    private ImageView imageViewEar2;
    private ImageView imageViewEar3;
    private ImageView orecchio;
    private TextView textViewEaring;

    /**
     * Captured in onCreateView and reused by the click listeners and the timer task.
     */
    private Activity mActivity;

    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // appInfo is assigned before super.onCreate, so it is already set when onViewCreated
        // translates the label.
        appInfo = AppInfo.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is stored here because the timer thread needs it later to reach the UI
        // thread.
        mActivity = getActivity();
        return inflater.inflate(R.layout.layout_audio, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layExitAudio = view.findViewById(R.id.layExitAudio);
        buttonBack = view.findViewById(R.id.buttonBack);
        buttonDrawer = view.findViewById(R.id.buttonDrawer);

        imageViewEar1 = view.findViewById(R.id.imageViewEar1);
        imageViewEar2 = view.findViewById(R.id.imageViewEar2);
        imageViewEar3 = view.findViewById(R.id.imageViewEar3);
        orecchio = view.findViewById(R.id.orecchio);

        textViewEaring = view.findViewById(R.id.textViewEaring);
        // Alpha is forced back to fully opaque each time the view is built.
        textViewEaring.setAlpha(1.0f);
        AppInfo.translateTextView(textViewEaring, null, appInfo);

        // The exit layout and the back button send the same BACK action; the cast throws if the
        // host is not ActivityMain.
        layExitAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain) mActivity).actionListener.onActionRequested(null, new Action(Finals.ActionType.BACK));
            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain) mActivity).actionListener.onActionRequested(null, new Action(Finals.ActionType.BACK));
            }
        });
        buttonDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain) mActivity).actionListener.onActionRequested(null, new Action(Finals.ActionType.DRAWER));
            }
        });
        ((ActivityMain) getActivity()).runCustomCodeInFragment(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is translated again on every resume, using the current AppInfo instance.
        AppInfo.translateTextView(textViewEaring, null, AppInfo.getInstance());
        // Posting defers the animations until the label's message queue runs, after the view is
        // attached.
        textViewEaring.post(new Runnable() {
            @Override
            public void run() {
                imageViewEar1.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_over1));
                imageViewEar2.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_over2));
                imageViewEar3.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.scale_over3));
                // A new Timer is created on each resume. onPause cancels it, so pulses stop while
                // paused; paused before this ran, nothing would cancel it, so none is created.
                if (!isResumed()) {
                    return;
                }
                timer = new Timer();
                // Zero delay and a 4000 ms period: the first pulse fires at once, then every 4
                // seconds until cancel.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own thread, so the animation is handed to
                        // the UI thread.
                        if (mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    orecchio.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.pulse));
                                }
                            });
                        }
                    }
                }, 0, 4000);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // timer is null if onPause comes before any posted runnable has created one; a cancelled
        // Timer cannot be rescheduled, which is why onResume builds a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

}
