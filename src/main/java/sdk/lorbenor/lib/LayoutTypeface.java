package sdk.lorbenor.lib;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sdk.lorbenor.ar.VideoPlayback.PlaybackMarkerException;
import sdk.lorbenor.ar.VideoPlayback.XorCharDecoder;
import sdk.lorbenor.ar.VideoPlayback.XorStringDecoder;

public class LayoutTypeface {

    public static void adjustViewTypeface(View view) {
        Typeface currentTypeface;
        if (view instanceof TextView) {
            currentTypeface = ((TextView) view).getTypeface();
            if (currentTypeface != null) {
                Typeface typeface;
                if (currentTypeface.isBold()) {
                    typeface = Typeface.createFromAsset(view.getContext().getAssets(),
                            XorStringDecoder.replace("Zfhdxb#Buu{fy;bc~", 5));
                } else if (currentTypeface.isItalic()) {
                    typeface = Typeface.createFromAsset(view.getContext().getAssets(),
                            XorStringDecoder.replace("Wieg}e&Ahjfe|<g`s", 2));
                } else {
                    typeface = Typeface.createFromAsset(view.getContext().getAssets(),
                            XorCharDecoder.getChars(5, "\u000b#==1w&Ltc\"&<\"mb}z"));
                }
                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    public static void adjustViewTypeface(ViewGroup viewTree) {
        int i = 0;
        try {
            while (i < viewTree.getChildCount()) {
                if (viewTree.getChildAt(i) instanceof ViewGroup) {
                    adjustViewTypeface((ViewGroup) viewTree.getChildAt(i));
                } else {
                    adjustViewTypeface(viewTree.getChildAt(i));
                }
                i++;
            }
        } catch (PlaybackMarkerException e) {
        }
    }
}
