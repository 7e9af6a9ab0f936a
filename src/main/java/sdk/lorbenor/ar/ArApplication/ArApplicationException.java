package sdk.lorbenor.ar.ArApplication;

/**
 * A step of the AR application session that failed, with its description.
 */
public class ArApplicationException extends Exception {

    public ArApplicationException(String string) {
        super(string);
    }

    public String getString() {
        return getMessage();
    }
}
