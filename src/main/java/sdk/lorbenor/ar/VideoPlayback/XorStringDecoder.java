package sdk.lorbenor.ar.VideoPlayback;

/**
 * Stands where a hidden string is read back. It decodes nothing: the text it is given comes back unchanged.
 */
public class XorStringDecoder {

    public static String replace(String encoded, int key) {
        return encoded;
    }
}
