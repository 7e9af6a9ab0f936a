package sdk.lorbenor.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects across starts: each is saved as JSON in the shared preferences under its class
 * name by update(), and read back into the same object when the Persister is made.
 */
public class Persister {
    private final SharedPreferences preferences;
    private final PersisterObservable[] observables;

    public Persister(Context context, PersisterObservable... observables) {
        this.preferences = context.getSharedPreferences(Persister.class.getName(), Context.MODE_PRIVATE);
        this.observables = observables;
        for (PersisterObservable observable : observables) {
            String json = preferences.getString(observable.getClass().getName(), null);
            if (json != null) {
                Utils.copyProperties(new Gson().fromJson(json, observable.getClass()), observable);
            }
        }
    }

    public void update() {
        SharedPreferences.Editor editor = preferences.edit();
        for (PersisterObservable observable : observables) {
            editor.putString(observable.getClass().getName(), new Gson().toJson(observable));
        }
        editor.apply();
    }

    /**
     * An object that a Persister keeps.
     */
    public static class PersisterObservable {
    }
}
