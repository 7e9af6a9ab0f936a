package sdk.lorbenor.ar.VideoPlayback;

/**
 * Stands where a hidden string is read back. It decodes nothing: the text it is given comes back unchanged.
 */
public class XorCharDecoder {

    public static String getChars(int key, String encoded) {
        return encoded;
    }
}
