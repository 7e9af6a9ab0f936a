package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for ViewBinderHelper of the swipe-reveal-layout library: keeps each
 * row's open or closed state by the row's id while list views are recycled.
 */
public class ViewBinderHelper {

    final Map<String, Boolean> openStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();

    /**
     * Shows the layout as the row of that id was left.
     */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.helper = this;
        layout.id = id;
        layout.setOpen(Boolean.TRUE.equals(openStates.get(id)));
    }

    public void unlockSwipe(String... ids) {
        for (String id : ids) {
            if (layouts.containsKey(id)) {
                layouts.get(id).dragLocked = false;
            }
        }
    }
}
