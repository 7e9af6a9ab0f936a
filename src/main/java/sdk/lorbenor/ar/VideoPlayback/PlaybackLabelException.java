package sdk.lorbenor.ar.VideoPlayback;

/**
 * Unchecked, so no throws clause is needed; carries no message.
 */
public class PlaybackLabelException extends RuntimeException {

}
