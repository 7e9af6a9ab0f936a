/*
 * Builds Android views for one navigation element read from configuration, and holds that
 * element's settings. getView switches on the element type and builds one of four kinds of view: a
 * text row with an optional icon, an image, a divider line, or a horizontal or vertical container.
 * A container calls getView on each of its child items, so a tree of elements becomes a tree of
 * views. Most visual settings pass the element's own value first and the SideStyle value second to
 * Utils.coalesce. When the element has an action with a type, the finished view also gets a touch
 * listener that shows a pressed colour and runs the action.
 */
package com.lorbenor.master.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbenor.master.backend.ActionsInterface;
import com.lorbenor.master.backend.AppInfo;
import com.lorbenor.master.backend.Finals;
import com.lorbenor.master.lib.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * One element can hold child elements in items, and getView renders them recursively, so a whole
 * menu section can be a single Element.
 */
public class Element {

    /**
     * Picks the branch in getView; with a null type getView returns null and nothing is drawn.
     */
    private Finals.ElementType type;
    private String text;
    private String color;
    private String font_family;
    private Integer text_left_margin;
    private Integer text_size;
    private Integer height;
    private String icon;
    private String background;
    /**
     * getView attaches a touch handler only when this is non-null and its type is non-null.
     */
    private Action action;
    /**
     * getView writes back into this object, replacing null sides with 0, so the model changes the
     * first time it is rendered.
     */
    private CloneInfo.SideNavigationModel.PaddingModel padding;
    private Finals.Align align;
    /**
     * Read only by the CONTAINER_HORIZONTAL and CONTAINER_VERTICAL branches of getView; other
     * types ignore it.
     */
    private List<Element> items;

    public Finals.ElementType getType() { return type; }
    public void setType(Finals.ElementType type) { this.type = type; }

    /**
     * Null or whitespace-only text comes back as an empty string, so the translation lookup in
     * getView always receives a non-null key.
     */
    public String getText() { return (Utils.isNullOrWhiteSpaces(text))?"":text; }
    public void setText(String text) { this.text = text; }

    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }

    public String getFont_family() { return font_family; }
    public void setFont_family(String font_family) { this.font_family = font_family; }

    public Integer getText_left_margin() { return text_left_margin; }
    public void setText_left_margin(Integer text_left_margin) { this.text_left_margin = text_left_margin; }

    public Integer getText_size() { return text_size; }
    public void setText_size(Integer text_size) { this.text_size = text_size; }

    public Integer getHeight() { return height; }
    public void setHeight(Integer height) { this.height = height; }

    public String getIcon() { return icon; }
    /**
     * Turns the icon file name into a drawable resource name by removing the extension, e.g.
     * "menu_home.png" becomes "menu_home", then looks it up in the app package. icon must be
     * non-null here, because replaceAll is called on it directly.
     */
    public Drawable getIconDrawable(Context context){
        String iconName;
        iconName = icon.replaceAll(".png", "");
        iconName = iconName.replaceAll(".jpg", "");
        return context.getResources().getDrawable(context.getResources().getIdentifier(iconName,
                "drawable", context.getPackageName()));
    }
    public void setIcon(String icon) { this.icon = icon; }

    public String getBackground() { return background; }
    public void setBackground(String background) { this.background = background; }

    public Action getAction() { return action; }
    public void setAction(Action action) { this.action = action; }

    public CloneInfo.SideNavigationModel.PaddingModel getPadding() { return padding; }
    public void setPadding(CloneInfo.SideNavigationModel.PaddingModel padding) { this.padding = padding; }

    public Finals.Align getAlign() {
        return align;
    }

    /**
     * A null align, or a value with no case here, gives Gravity.LEFT, so left is the default for
     * text and containers.
     */
    public int getAlignGravity(){
        if(align != null){
            switch (align){
                case LEFT:
                    return Gravity.LEFT;
                case CENTER:
                    return Gravity.CENTER;
                case RIGHT:
                    return Gravity.RIGHT;
            }
        }
        return Gravity.LEFT;
    }
    public void setAlign(Finals.Align align) {
        this.align = align;
    }

    public List<Element> getItems() { return items; }
    public void setItems(List<Element> items) { this.items = items; }

    /**
     * Returns null when the type is null or matches none of the four branches. contentFill only
     * matters for containers, and children are always built with false, so only the top-level call
     * can make a container fill its parent's width.
     */
    public View getView(Context context, HashMap<String, String> lang, CloneInfo.SideNavigationModel.SideStyle style, ActionsInterface listener, boolean contentFill){
        View result = null;
        if(getType() != null) {
            // Setting every null side to 0 here lets the later PXfromDP calls and the icon height
            // subtraction work with plain ints instead of null Integers.
            if(padding != null) {
                padding.setPaddingLeft(Utils.coalesce(padding.getPaddingLeft(), 0));
                padding.setPaddingRight(Utils.coalesce(padding.getPaddingRight(), 0));
                padding.setPaddingBottom(Utils.coalesce(padding.getPaddingBottom(), 0));
                padding.setPaddingTop(Utils.coalesce(padding.getPaddingTop(), 0));
            }
            switch (getType()){
                case TEXT:
                    LinearLayout lay = new LinearLayout(context);
                    result = lay;
                    lay.setOrientation(LinearLayout.VERTICAL);
                    lay.setGravity(Gravity.CENTER_VERTICAL);
                    // With no items background in the style, the row uses "#00000000", and the
                    // touch handler restores this same colour after a press.
                    lay.setBackgroundColor(Color.parseColor(Utils.coalesce(style.getItemsBackground(), "#00000000")));
                    // The row height is the element's height, or the style height when the element
                    // has none.
                    lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.PXfromDP(Utils.coalesce(height, style.getHeight()))));
                    if(padding != null){
                        lay.setPadding(Utils.PXfromDP(padding.getPaddingLeft()), Utils.PXfromDP(padding.getPaddingTop()), Utils.PXfromDP(padding.getPaddingRight()), Utils.PXfromDP(padding.getPaddingBottom()));
                    }

                    LinearLayout horizontalLayout = new LinearLayout(context);
                    horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // A height of 0 with weight 1 makes this inner row take all the vertical space
                    // the outer layout has left after its padding.
                    horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                    TextView textView = new TextView(context);
                    horizontalLayout.setGravity(Gravity.CENTER_VERTICAL);
                    if(!Utils.isNullOrWhiteSpaces(icon)){
                        // The left padding on the text only applies when there is an icon, so it
                        // acts as a gap after the image: the element margin first, then the style
                        // margin, then 0.
                        textView.setPadding(Utils.PXfromDP(Utils.coalesce(text_left_margin, Utils.coalesce(style.getTextLeftMargin(), 0))), 0, 0, 0);
                        ImageView iv = new ImageView(context);
                        iv.setImageDrawable(getIconDrawable(context));
                        // The icon fits inside the padded row: with height 48, top 8 and bottom 8
                        // the icon width becomes 32 dp. setAdjustViewBounds below keeps the
                        // image's aspect ratio inside that box.
                        int ivHeight = Utils.coalesce(height, style.getHeight());
                        if(padding != null) {
                            ivHeight = ivHeight - padding.getPaddingTop() - padding.getPaddingBottom();
                        }
                        iv.setLayoutParams(new LinearLayout.LayoutParams(Utils.PXfromDPCoalesce(ivHeight, LinearLayout.LayoutParams.WRAP_CONTENT), LinearLayout.LayoutParams.MATCH_PARENT));
                        iv.setAdjustViewBounds(true);
                        horizontalLayout.addView(iv);
                    }
                    // The text goes through the lang map before display, so getText() acts as a
                    // lookup key.
                    textView.setText(AppInfo.getTranslatedText(getText(), lang));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.coalesce(text_size, style.getTextSize()));
                    textView.setTextColor(Color.parseColor(Utils.coalesce(color, style.getTextColor())));
                    textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    textView.setGravity(Gravity.CENTER_VERTICAL | getAlignGravity());
                    // Builds a font resource name from a file name, e.g. "Roboto-Regular.ttf"
                    // becomes "roboto_regular". The global regular font from the AppInfo singleton
                    // is used when the element has no font_family.
                    textView.setTypeface(ResourcesCompat.getFont(context, context.getResources().getIdentifier(Utils.coalesce(font_family, AppInfo.getInstance().cloneInfo.getStyle().getFontFamilyRegular()).toLowerCase().replaceAll("-", "_").replaceAll(".ttf", "").replaceAll(".otf", ""), "font", context.getPackageName())));

                    horizontalLayout.addView(textView);
                    lay.addView(horizontalLayout);
                    break;
                case IMAGE:
                    ImageView img = new ImageView(context);
                    result = img;
                    img.setImageDrawable(getIconDrawable(context));
                    // Images always wrap their width, and the height comes from the element's own
                    // height only; the style height is not used here.
                    LinearLayout.LayoutParams iml = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            Utils.PXfromDPCoalesce(height, LinearLayout.LayoutParams.WRAP_CONTENT));
                    if(padding != null){
                        img.setPadding(Utils.PXfromDP(padding.getPaddingLeft()), Utils.PXfromDP(padding.getPaddingTop()), Utils.PXfromDP(padding.getPaddingRight()), Utils.PXfromDP(padding.getPaddingBottom()));
                    }
                    img.setLayoutParams(iml);
                    break;
                case DIVIDER:
                    FrameLayout frm = new FrameLayout(context);
                    result = frm;
                    FrameLayout divider = new FrameLayout(context);
                    // Divider thickness is the element height, then the style divider height, then
                    // 1 dp when either is missing.
                    int dividerHeight = Utils.coalesce(height, style.getDivider() == null ? 1 : Utils.coalesce(style.getDivider().getHeight(), 1));
                    // Divider colour is the element colour, then the style divider colour, then
                    // white.
                    String divColor = Utils.coalesce(color, style.getDivider() == null ? "#ffffff" : Utils.coalesce(style.getDivider().getColor(), "#ffffff"));
                    // The outer frame fixes the total thickness, and the coloured inner frame is
                    // inset by margins, so padding shrinks the visible line rather than adding
                    // space around it.
                    frm.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.PXfromDP(dividerHeight)));
                    FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    // With no element padding, the style's divider padding becomes the margins;
                    // with no style padding either, the line fills the frame.
                    if(padding == null) {
                        if(style.getDivider() != null && style.getDivider().getPadding() != null) {
                            fl.setMargins(Utils.PXfromDPCoalesce(style.getDivider().getPadding().getPaddingLeft(), 0),
                                    Utils.PXfromDPCoalesce(style.getDivider().getPadding().getPaddingTop(), 0),
                                    Utils.PXfromDPCoalesce(style.getDivider().getPadding().getPaddingRight(), 0),
                                    Utils.PXfromDPCoalesce(style.getDivider().getPadding().getPaddingBottom(), 0));
                        }
                    } else {
                        // An empty PaddingModel stands in when the style has no divider padding,
                        // so the per-side fallbacks below never dereference null.
                        CloneInfo.SideNavigationModel.PaddingModel stylePadding = style.getDivider() != null && style.getDivider().getPadding() != null
                                ? style.getDivider().getPadding() : new CloneInfo.SideNavigationModel.PaddingModel();
                        fl.setMargins(Utils.PXfromDPCoalesce(padding.getPaddingLeft(), Utils.coalesce(stylePadding.getPaddingLeft(), 0)),
                                Utils.PXfromDPCoalesce(padding.getPaddingTop(), Utils.coalesce(stylePadding.getPaddingTop(), 0)),
                                Utils.PXfromDPCoalesce(padding.getPaddingRight(), Utils.coalesce(stylePadding.getPaddingRight(), 0)),
                                Utils.PXfromDPCoalesce(padding.getPaddingBottom(), Utils.coalesce(stylePadding.getPaddingBottom(), 0)));
                    }

                    divider.setLayoutParams(fl);
                    divider.setBackgroundColor(Color.parseColor(divColor));
                    frm.addView(divider);
                    break;
                case CONTAINER_HORIZONTAL:
                case CONTAINER_VERTICAL:
                    LinearLayout container = new LinearLayout(context);
                    result = container;
                    if(padding != null) {
                        container.setPadding(Utils.PXfromDP(padding.getPaddingLeft()), Utils.PXfromDP(padding.getPaddingTop()),
                                Utils.PXfromDP(padding.getPaddingRight()), Utils.PXfromDP(padding.getPaddingBottom()));
                    }
                    if(getType() == Finals.ElementType.CONTAINER_HORIZONTAL) {
                        container.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        container.setOrientation(LinearLayout.VERTICAL);
                    }
                    LinearLayout.LayoutParams conl;
                    // contentFill gives full width; no align gives wrap-content width; any align
                    // gives width 0 with weight 1, so the container shares its parent's space
                    // evenly with siblings.
                    if(contentFill){
                        conl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utils.PXfromDPCoalesce(height, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else if(align == null) {
                        conl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                Utils.PXfromDPCoalesce(height, LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else {
                        conl = new LinearLayout.LayoutParams(0,
                                Utils.PXfromDPCoalesce(height, LinearLayout.LayoutParams.WRAP_CONTENT), 1);
                    }
                    // Non-left aligned containers are wrapped in a full-width row so they can be positioned
                    if(align != null && align != Finals.Align.LEFT){
                        // The wrapper replaces the container as the returned view, so the parent
                        // and the touch listener below both work on the wrapper.
                        LinearLayout.LayoutParams fll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        LinearLayout wrapper = new LinearLayout(context);
                        result = wrapper;
                        wrapper.setGravity(getAlignGravity());
                        fll.gravity = getAlignGravity();
                        container.setGravity(getAlignGravity());
                        conl.gravity = getAlignGravity();
                        wrapper.setLayoutParams(fll);
                        wrapper.addView(container);
                    }
                    // Layout params are set only after the gravity above, so an aligned container
                    // keeps its conl.gravity.
                    container.setLayoutParams(conl);

                    // Null children and children whose getView returns null are skipped, so an
                    // item with an unknown or null type leaves no gap.
                    if(items != null && !items.isEmpty()){
                        for(Element element: items){
                            if(element != null) {
                                View el = element.getView(context, lang, style, listener, false);
                                if(el != null) {
                                    container.addView(el);
                                }
                            }
                        }
                    }
                    break;
            }
            // The listener goes on the outermost view, which for an aligned container is the
            // full-width wrapper, so the whole row reacts to touch.
            if(result != null && getAction() != null && getAction().getType() != null) {
                // The anonymous listener needs an effectively final reference, and result is
                // reassigned above.
                View finalResult = result;
                result.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true on ACTION_DOWN keeps the later events of the gesture
                        // coming to this listener; ACTION_UP runs the action, tells the listener
                        // about it, then clears the pressed colour.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // The pressed colour defaults to "#99000000" when the style sets
                                // no selected background.
                                finalResult.setBackgroundColor(Color.parseColor(Utils.coalesce(style.getItemsSelectedBackground(), "#99000000")));
                                return true;
                            case MotionEvent.ACTION_UP:
                                getAction().performAction(context);
                                if(listener != null) {
                                    listener.onActionRequested(Element.this, getAction());
                                }
                                finalResult.setBackgroundColor(Color.parseColor(Utils.coalesce(style.getItemsBackground(), "#00000000")));
                                return false;
                        }
                        // Any other event, such as a cancel, restores the normal background, while
                        // ACTION_MOVE keeps the pressed look during a drag.
                        if(event.getAction() != MotionEvent.ACTION_MOVE) {
                            finalResult.setBackgroundColor(Color.parseColor(Utils.coalesce(style.getItemsBackground(), "#00000000")));
                        }
                        return true;
                    }
                });
            }
        }
        // Null for a null or unmatched type; callers such as the container loop above check for
        // this.
        return result;
    }
}
