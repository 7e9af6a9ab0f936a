package sdk.lorbenor.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The app's marker rules: the treasure hunt, the target names that must be found in this order.
 */
public class Config {
    @Expose
    @SerializedName("caccia_al_tesoro")
    List<String> cacciaAlTesoro;
}
