package com.lorbenor.master.backend;

import com.lorbenor.master.models.Action;
import com.lorbenor.master.models.Element;

/**
 * Told of every action a screen or a side-navigation element requests. The element is null when a
 * screen asks.
 */
public interface ActionsInterface {
    void onActionRequested(Element element, Action action);
}
