package com.lorbenor.master.models;

import android.content.Context;

import com.lorbenor.master.ActivityMain;
import com.lorbenor.master.backend.Finals;

/**
 * An action of the app, read from the config or requested by a screen.
 */
public class Action {

    private Finals.ActionType type;

    public Action(Finals.ActionType type) {
        this.type = type;
    }

    public Finals.ActionType getType() { return type; }

    /**
     * Runs the action on the ActivityMain that holds the view it was requested from.
     */
    public void performAction(Context context) {
        ((ActivityMain) context).runAction(type);
    }
}
