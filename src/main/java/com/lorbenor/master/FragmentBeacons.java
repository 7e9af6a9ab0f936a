/*
 * List screen showing the beacons from BeacoTini's visualized beacons, under a toolbar colored by
 * the app style. The title comes from the fragment arguments, and the back, close and drawer taps
 * are routed to ActivityMain's actionListener. The host activity must be ActivityMain, because
 * each listener and the final hook cast getActivity() to it.
 */
package com.lorbenor.master;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbenor.beacotini.BeacoTini;
import com.lorbenor.master.backend.AppInfo;
import com.lorbenor.master.backend.Finals;
import com.lorbenor.master.lib.NoScrollListView;
import com.lorbenor.master.lib.Utils;
import com.lorbenor.master.models.Action;
import com.lorbenor.master.models.CloneInfo;

import sdk.lorbenor.ArLorbenor;

public class FragmentBeacons extends Fragment {

    /**
     * This empty default is replaced in onCreate by the "title" argument, which may be null.
     */
    private String title = "";
    private LinearLayout layoutToolbar;
    private ImageView imageViewBack;
    private ImageView imageViewDrawer, imageViewClose;
    private TextView textViewTitle;
    private TextView textViewInfoCampagne;
    private NoScrollListView listView;

    private BeaconsViewAdapter adapter;

    private ArLorbenor arLorbenor;
    private String keyInfoCampagne;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null; a missing "title" key gives null, which the guard below
        // skips.
        this.title = getArguments().getString("title");
        // Newlines become spaces, so a title such as "Our\nBeacons" shows as "Our Beacons" on one
        // line.
        if (!Utils.isNullOrWhiteSpaces(this.title))
            this.title = this.title.replace("\n", " ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_list, container, false);
        this.layoutToolbar = this.rootView.findViewById(R.id.layoutToolbar);
        this.imageViewBack = this.rootView.findViewById(R.id.imageViewBack);
        this.imageViewDrawer = this.rootView.findViewById(R.id.imageViewDrawer);
        this.textViewTitle = this.rootView.findViewById(R.id.textViewTitle);
        this.imageViewClose = this.rootView.findViewById(R.id.imageViewClose);
        this.textViewInfoCampagne = this.rootView.findViewById(R.id.textViewInfoCampagne);
        this.listView = this.rootView.findViewById(R.id.listView);

        this.arLorbenor = ArLorbenor.getInstance();
        CloneInfo.AppStyle appStyle = AppInfo.getInstance().cloneInfo.getStyle();
        // A missing navigation color falls back to fully transparent; Color.parseColor throws
        // IllegalArgumentException on a malformed style string.
        this.layoutToolbar.setBackgroundColor(Color.parseColor(Utils.coalesce(appStyle.getNavigationBarColor(), "#00000000")));
        // A missing text color falls back to white.
        this.textViewTitle.setTextColor(Color.parseColor(Utils.coalesce(appStyle.getNavigationBarTextColor(), "#FFFFFF")));
        this.textViewTitle.setText(this.title);
        // Back and close both send BACK; only the drawer icon sends DRAWER.
        this.imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).actionListener.onActionRequested(null, new Action(Finals.ActionType.BACK));
            }
        });
        this.imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).actionListener.onActionRequested(null, new Action(Finals.ActionType.BACK));
            }
        });
        this.imageViewDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).actionListener.onActionRequested(null, new Action(Finals.ActionType.DRAWER));
            }
        });
        // The list given to the adapter is whatever getVisualizedBeacons returns when the view is
        // created.
        this.adapter = new BeaconsViewAdapter(getActivity(), BeacoTini.getInstance().getVisualizedBeacons());
        this.listView.setAdapter(this.adapter);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The superclass runs first, then ActivityMain's per-fragment hook is called with this
        // fragment.
        super.onViewCreated(view, savedInstanceState);
        ((ActivityMain) getActivity()).runCustomCodeInFragment(this);
    }
}
