/*
 * Binds a list holding markers and barcodes into swipeable rows, each with a title, an optional
 * description, a resource font, a preview image for markers, and share, star and trash actions.
 * getView reuses an inflated row through its ViewHolder and binds its swipe state by the item's
 * string form. It then works out the background and icon tint colors from the row's own views and
 * the app style. The click handlers capture that row's marker or barcode and change the shared
 * favourites list in AppInfo, the backing list and the ArLorbenor store. Favourites are keyed by a
 * barcode's URL or a marker's id.
 */
package com.lorbenor.master;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbenor.master.backend.AppInfo;
import com.lorbenor.master.lib.Utils;
import com.lorbenor.master.models.CloneInfo;
import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

import sdk.lorbenor.ArLorbenor;
import sdk.lorbenor.BLKBarcode;
import sdk.lorbenor.BLKMarker;
import sdk.lorbenor.Finals;

/**
 * Each item is taken as a BLKMarker if it is one and is otherwise cast to BLKBarcode, so any other
 * non-null type fails that cast in getView.
 */
public class ListViewAdapter extends ArrayAdapter<Object> {
    private Fragment fragment;
    private Context context;
    /**
     * The same list is handed to the ArrayAdapter constructor, so the remove calls in the handlers
     * change what getItem returns once notifyDataSetChanged runs.
     */
    private final ArrayList<Object> list;
    AppInfo appInfo = AppInfo.getInstance();
    ArLorbenor arLorbenor = ArLorbenor.getInstance();
    int counter = 0;
    /**
     * These are fields, not locals, so a value found while binding one row carries into later
     * rows. After the first bind colorBgLayout is never null again, so the style fallback below is
     * only used until some row has given a value.
     */
    private Integer colorBgLayout, colorShare, colorTrash, colorStar;
    private int colorIcon;
    /**
     * When true, unstarring an item takes it out of the list instead of swapping its icon.
     */
    private boolean starred;
    /**
     * Keeps each row's open or closed swipe state by item key, so a recycled row view does not
     * show another item's swipe position.
     */
    private final ViewBinderHelper binderHelper;

    /**
     * The fragment's activity serves as the context, so the fragment has to be attached when the
     * adapter is built.
     */
    public ListViewAdapter(Fragment fragment, ArrayList<Object> list, boolean starred) {
        super(fragment.getActivity(), R.layout.listview_item_marker, list);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.list = list;
        this.starred = starred;
        binderHelper = new ViewBinderHelper();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A row is inflated and its child views looked up only once; recycled rows take their
        // ViewHolder from the view's tag.
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.listview_item_marker, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imageViewShare = view.findViewById(R.id.imageShare);
            viewHolder.imageViewStar = view.findViewById(R.id.imageStar);
            viewHolder.imageViewTrash = view.findViewById(R.id.imageTrash);
            viewHolder.layDivider = view.findViewById(R.id.layDivider);
            viewHolder.swipeLayout = view.findViewById(R.id.swipe);
            viewHolder.swipeContainer = view.findViewById(R.id.swipeContainer);
            viewHolder.itemsLayout = view.findViewById(R.id.items_layout);
            viewHolder.itemsLinear = view.findViewById(R.id.items_linear);
            viewHolder.imageView = view.findViewById(R.id.imageView);
            viewHolder.position = view.findViewById(R.id.position);
            viewHolder.textViewDescription = view.findViewById(R.id.textViewDescription);
            viewHolder.textView = view.findViewById(R.id.textView);
            view.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) view.getTag();
        }

        // A final copy of the holder, so the listeners and posted runnables below can reach this
        // row's views.
        final ViewHolder holder = viewHolder;

        final Object object = getItem(position);
        if (object != null) {
            final BLKMarker marker;
            final BLKBarcode barcode;
            // The swipe key is object.toString(), so two items with the same string form share one
            // swipe state.
            binderHelper.bind(viewHolder.swipeLayout, object.toString());
            binderHelper.unlockSwipe(object.toString());
            if (object instanceof BLKMarker) {
                marker = (BLKMarker) object;
                barcode = null;
            } else {
                barcode = (BLKBarcode) object;
                marker = null;
            }
            String markerTitle;
            if (barcode == null)
                markerTitle = marker.getTitle();
            else
                markerTitle =  barcode.getTitle();

            // A title such as "Shop|Open daily" shows "Shop" as the title and "Open daily" as the
            // description. With limit -1, "Shop|" gives an empty description, and "a|b|c" shows
            // only "a" and "b".
            if (markerTitle != null) {
                if (markerTitle.contains("|")) {
                    viewHolder.textViewDescription.setVisibility(View.VISIBLE);

                    String[] parts = markerTitle.split("\\|", -1);
                    viewHolder.textViewDescription.setText(parts[1]);
                    markerTitle = parts[0];
                } else {
                    viewHolder.textViewDescription.setVisibility(View.GONE);
                }
                viewHolder.textView.setText(markerTitle);
            } else {
                viewHolder.textView.setText("");
            }

            // A font name set as the TextView's content description wins over the style's regular
            // font.
            String fontFamily;
            if (viewHolder.textView.getContentDescription() != null && !Utils.isNullOrWhiteSpaces(viewHolder.textView.getContentDescription().toString())) {
                fontFamily = viewHolder.textView.getContentDescription().toString();
            } else {
                fontFamily = appInfo.cloneInfo.getStyle().getFontFamilyRegular();
            }
            Context context = this.fragment.getActivity();
            Resources res = fragment.getResources();
            // The file name is turned into a font resource name. For example "Roboto-Regular.ttf"
            // becomes "roboto_regular": it is lowercased, dashes become underscores, and the
            // extension is stripped. replaceAll takes a regex, so the "." in ".ttf" matches any
            // character.
            int fontId = res.getIdentifier(fontFamily.toLowerCase().replaceAll("-", "_").replaceAll(".ttf", "").replaceAll(".otf", ""), "font", this.fragment.getActivity().getPackageName());
            Typeface typeface = ResourcesCompat.getFont(context, fontId);
            viewHolder.textView.setTypeface(typeface);

            // The Glide load is posted to the image view's queue, so the activity is checked again
            // when it runs, because the fragment may have lost its activity by then.
            if (marker != null && viewHolder.imageView != null && this.fragment != null && this.fragment.getActivity() != null) {
                viewHolder.imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.getActivity() != null)
                            Glide.with(fragment.getActivity()).load(marker.getPreviewImage()).placeholder(R.drawable.placeholder).into(holder.imageView);
                    }
                });
            } else if (marker == null) {
                // A barcode shows no image, also in a recycled row that showed a marker's.
                Glide.clear(viewHolder.imageView);
                viewHolder.imageView.setImageDrawable(null);
            }

            // The icons' parent layout supplies the background color that the tint contrast test
            // below compares against.
            LinearLayout linearLayout = (LinearLayout) viewHolder.imageViewShare.getParent();

            CloneInfo.AppStyle appStyle = AppInfo.getInstance().cloneInfo.getStyle();

            // A barcode counts as a favourite by its URL and a marker by its id. The star icon is
            // set on every bind, so a recycled row never keeps another item's star.
            if (marker == null) {
                if (appInfo.favouritesList.contains(barcode.getUrl())) {
                    viewHolder.imageViewStar.setImageResource(R.drawable.ic_star);
                } else {
                    viewHolder.imageViewStar.setImageResource(R.drawable.ic_star_border);
                }
            } else {
                if (appInfo.favouritesList.contains(marker.getMarkerId())) {
                    viewHolder.imageViewStar.setImageResource(R.drawable.ic_star);
                } else {
                    viewHolder.imageViewStar.setImageResource(R.drawable.ic_star_border);
                }
            }

            if (linearLayout.getBackground() instanceof ColorDrawable)
                colorBgLayout = ((ColorDrawable) linearLayout.getBackground()).getColor();

            // - use the known background color, otherwise secondNavigationBarColor
            colorBgLayout = Utils.coalesce(
                    colorBgLayout,
                    Color.parseColor(Utils.coalesce(appStyle.getSecondNavigationBarColor(), "#FFFFFF"))
            );

            // Tint lists are read and set only on API 21 and above. On older versions the icons
            // keep their drawable colors.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (viewHolder.imageViewShare.getImageTintList() != null)
                    colorShare = viewHolder.imageViewShare.getImageTintList().getDefaultColor();
                if (viewHolder.imageViewStar.getImageTintList() != null)
                    colorStar = viewHolder.imageViewStar.getImageTintList().getDefaultColor();
                if (viewHolder.imageViewTrash.getImageTintList() != null)
                    colorTrash = viewHolder.imageViewTrash.getImageTintList().getDefaultColor();

                // - set navigationBarTextColor as drawableColor if drawableColor does not exists
                // - unless it has the same color as the layout background
                colorIcon = Color.parseColor(Utils.coalesce(appStyle.getNavigationBarTextColor(), "#000000"));

                // Worked case: the text color is white "#FFFFFF" and the background is white, so
                // defaultColor stays black and any missing tint becomes navigationBarColor, or
                // black if that is null. If both are black, defaultColor flips to white.
                if (colorIcon == colorBgLayout) {
                    String defaultColor = "#000000";
                    if (colorIcon == Color.parseColor(defaultColor))
                        defaultColor = "#FFFFFF";

                    // - if a tint is missing, use navigationBarColor or a contrasting default instead
                    colorShare = colorShare == null ? Color.parseColor(Utils.coalesce(appStyle.getNavigationBarColor(), defaultColor)) : colorShare;
                    colorStar = colorStar == null ? Color.parseColor(Utils.coalesce(appStyle.getNavigationBarColor(), defaultColor)) : colorStar;
                    colorTrash = colorTrash == null ? Color.parseColor(Utils.coalesce(appStyle.getNavigationBarColor(), defaultColor)) : colorTrash;
                }

                // Each icon uses its own tint when it has one and colorIcon otherwise.
                Utils.changeImageViewColor(viewHolder.imageViewShare, Utils.coalesce(colorShare, colorIcon));
                Utils.changeImageViewColor(viewHolder.imageViewStar, Utils.coalesce(colorStar, colorIcon));
                Utils.changeImageViewColor(viewHolder.imageViewTrash, Utils.coalesce(colorTrash, colorIcon));
            }

            linearLayout.setBackgroundColor(colorBgLayout);

            // Only sharable markers show the share icon and its divider. Barcodes hide both.
            if (marker != null) {
                if (marker.isSharable()) {
                    viewHolder.imageViewShare.setVisibility(View.VISIBLE);
                    viewHolder.layDivider.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageViewShare.setVisibility(View.GONE);
                    viewHolder.layDivider.setVisibility(View.GONE);
                }
            } else {
                viewHolder.imageViewShare.setVisibility(View.GONE);
                viewHolder.layDivider.setVisibility(View.GONE);
            }

            // A tap on the row opens the barcode with the INTERNAL link type or the marker's
            // activity.
            viewHolder.swipeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (marker == null) {
                        arLorbenor.openBarcodeActivity(barcode, Finals.OpenLinkType.INTERNAL);
                    } else {
                        arLorbenor.openMarkerActivity(marker);
                    }
                }
            });

            // The share icon is hidden for barcodes, so only a marker has anything to share here.
            viewHolder.imageViewShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (marker != null) {
                        marker.share(fragment);
                    }
                }
            });

            // Toggles the item's key in the shared favourites list and then saves the preferences.
            // The icon is updated in place so the row is not rebound, and the tint is applied
            // again after the image resource changes.
            viewHolder.imageViewStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (marker == null) {
                        if (appInfo.favouritesList.contains(barcode.getUrl())) {
                            appInfo.favouritesList.remove(barcode.getUrl());

                            // In the starred list, unstarring drops the row and refreshes the
                            // adapter.
                            if (starred) {
                                list.remove(barcode);
                                notifyDataSetChanged();
                            } else {
                                holder.imageViewStar.setImageResource(R.drawable.ic_star_border);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    Utils.changeImageViewColor(holder.imageViewStar, Utils.coalesce(colorStar, colorIcon));
                            }
                        } else {
                            appInfo.favouritesList.add(barcode.getUrl());
                            holder.imageViewStar.setImageResource(R.drawable.ic_star);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                Utils.changeImageViewColor(holder.imageViewStar, Utils.coalesce(colorStar, colorIcon));
                        }
                    } else {
                        if (appInfo.favouritesList.contains(marker.getMarkerId())) {
                            appInfo.favouritesList.remove(marker.getMarkerId());
                            if (starred) {
                                list.remove(marker);
                                notifyDataSetChanged();
                            } else {
                                holder.imageViewStar.setImageResource(R.drawable.ic_star_border);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    Utils.changeImageViewColor(holder.imageViewStar, Utils.coalesce(colorStar, colorIcon));
                            }
                        } else {
                            appInfo.favouritesList.add(marker.getMarkerId());
                            holder.imageViewStar.setImageResource(R.drawable.ic_star);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                Utils.changeImageViewColor(holder.imageViewStar, Utils.coalesce(colorStar, colorIcon));
                        }
                    }
                    appInfo.savePreferences(fragment.getActivity());
                }
            });

            // Deletes the item from the ArLorbenor store and from the list. Its favourite key is
            // removed, and preferences saved, only if it was starred.
            viewHolder.imageViewTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (marker == null) {
                        arLorbenor.removeBarcode(barcode);

                        if (appInfo.favouritesList.contains(barcode.getUrl())) {
                            appInfo.favouritesList.remove(barcode.getUrl());
                            appInfo.savePreferences(fragment.getActivity());
                        }
                        list.remove(barcode);
                    } else {
                        arLorbenor.removeMarker(marker);

                        if (appInfo.favouritesList.contains(marker.getMarkerId())) {
                            appInfo.favouritesList.remove(marker.getMarkerId());
                            appInfo.savePreferences(fragment.getActivity());
                        }
                        list.remove(marker);
                    }
                    // A single refresh after either branch so the removed row disappears.
                    notifyDataSetChanged();
                }
            });

            // Posted so the parent has been laid out and has its height by the time this runs. The
            // swipe layout, its container and the items layout are all stretched to that height so
            // the top layer covers the row it slides over.
            viewHolder.swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = holder.swipeLayout.getLayoutParams();
                    View underlay = (View) holder.swipeLayout.getParent();

                    layoutParams.height = underlay.getHeight();
                    holder.swipeLayout.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams containerParams = holder.swipeContainer.getLayoutParams();
                    containerParams.height = underlay.getHeight();
                    holder.swipeContainer.setLayoutParams(containerParams);

                    ViewGroup.LayoutParams itemsParams = holder.itemsLayout.getLayoutParams();
                    itemsParams.height = underlay.getHeight();
                    holder.itemsLayout.setLayoutParams(itemsParams);
                }
            });
        }
        return view;
    }

    /**
     * Caches the child view lookups of one inflated row, stored as that row's tag.
     */
    static class ViewHolder {
        private SwipeRevealLayout swipeLayout;
        private RelativeLayout itemsLayout;
        private LinearLayout itemsLinear;
        private RelativeLayout swipeContainer;
        private ImageView imageView;
        private TextView position;
        private TextView textViewDescription;
        private TextView textView;
        private ImageView imageViewShare;
        private ImageView imageViewStar;
        private ImageView imageViewTrash;
        private View layDivider;
    }
}
