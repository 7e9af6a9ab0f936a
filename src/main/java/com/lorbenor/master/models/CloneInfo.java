/*
 * Data shapes that Gson fills by field name from the app's JSON config in AppInfo.load.
 * ActivityMain then reads the client key, the side-navigation items and style, the language table
 * and the regular font through the getters. Every field is an object type, so one missing from the
 * JSON stays null and its getter returns null.
 */
package com.lorbenor.master.models;

import java.util.HashMap;
import java.util.List;

/**
 * The app's config (assets/app_config.json): its client key for the SDK, its style, its side
 * navigation and its language table.
 */
public class CloneInfo {

    /**
     * Handed as it is to ArLorbenor.init as the SDK's key.
     */
    private String clientKey;
    private AppStyle style;
    private SideNavigationModel sideNavigation;
    /**
     * Looked up by AppInfo.getTranslatedText; while it is null, every text shows untranslated.
     */
    private HashMap<String, String> lang;

    public String getClientKey() { return clientKey; }

    public AppStyle getStyle() { return style; }

    public SideNavigationModel getSideNavigation() { return sideNavigation; }

    /**
     * Texts of the app (as keys) and their translation.
     */
    public HashMap<String, String> getLang() { return lang; }

    /**
     * Colours are "#RRGGBB" or "#AARRGGBB"; fonts are file names of res/font.
     */
    public static class AppStyle {
        /**
         * ActivityMain lowercases it, turns '-' into '_' and strips ".ttf" or ".otf" to find the
         * font resource, so "My-Font.ttf" becomes my_font.
         */
        private String fontFamilyRegular;
        private String navigationBarColor;
        private String navigationBarTextColor;
        private String secondNavigationBarColor;

        public String getFontFamilyRegular() { return fontFamilyRegular; }
        public String getNavigationBarColor() { return navigationBarColor; }
        public String getNavigationBarTextColor() { return navigationBarTextColor; }
        public String getSecondNavigationBarColor() { return secondNavigationBarColor; }
    }

    /**
     * ActivityMain builds the items into the drawer in list order and hands this style to each
     * Element's view.
     */
    public static class SideNavigationModel {
        private SideStyle style;
        private List<Element> items;

        public SideStyle getStyle() { return style; }
        public List<Element> getItems() { return items; }

        /**
         * Sizes in dp.
         */
        public static class PaddingModel {
            /**
             * Integer rather than int, so a side the JSON leaves out reads as null instead of 0
             * and can fall back to a default, as Utils.PXfromDPCoalesce does for a null dp.
             */
            private Integer paddingLeft;
            private Integer paddingTop;
            private Integer paddingRight;
            private Integer paddingBottom;

            public Integer getPaddingLeft() { return paddingLeft; }
            public void setPaddingLeft(Integer paddingLeft) { this.paddingLeft = paddingLeft; }

            public Integer getPaddingTop() { return paddingTop; }
            public void setPaddingTop(Integer paddingTop) { this.paddingTop = paddingTop; }

            public Integer getPaddingRight() { return paddingRight; }
            public void setPaddingRight(Integer paddingRight) { this.paddingRight = paddingRight; }

            public Integer getPaddingBottom() { return paddingBottom; }
            public void setPaddingBottom(Integer paddingBottom) { this.paddingBottom = paddingBottom; }
        }

        public static class DividerModel {
            /**
             * Integer like the paddings, so an absent height stays null rather than 0.
             */
            private Integer height;
            private String color;
            private PaddingModel padding;

            public Integer getHeight() { return height; }
            public String getColor() { return color; }
            public PaddingModel getPadding() { return padding; }
        }

        /**
         * The defaults of the side navigation's elements.
         */
        public static class SideStyle {
            private String itemsBackground;
            private String itemsSelectedBackground;
            private String textColor;
            /**
             * Integer, so a value the JSON omits stays null and a default can apply.
             */
            private Integer textLeftMargin;
            private Integer textSize;
            private Integer height;
            private DividerModel divider;

            public String getItemsBackground() { return itemsBackground; }
            public String getItemsSelectedBackground() { return itemsSelectedBackground; }
            public String getTextColor() { return textColor; }
            public Integer getTextLeftMargin() { return textLeftMargin; }
            public Integer getTextSize() { return textSize; }
            public Integer getHeight() { return height; }
            public DividerModel getDivider() { return divider; }
        }
    }
}
