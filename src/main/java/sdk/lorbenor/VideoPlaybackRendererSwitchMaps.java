/*
 * Holds lookup tables that turn enum constants into small case numbers, so that switch statements
 * over VideoPlayerHelper.MEDIA_STATE, Finals.TargetType and Finals.FinderRequestStatus can branch
 * on a fixed int. Each array is indexed by a constant's ordinal(), and the static block fills all
 * three when the class loads. An entry that is never assigned stays 0, which matches no numbered
 * case and so falls to the switch's default branch.
 */
package sdk.lorbenor;

// Ordinal lookup tables used by switch statements over these enums.
public class VideoPlaybackRendererSwitchMaps {
    /**
     * Sized from values().length, so every ordinal of the enum is a valid index into the array.
     */
    public static final int[] $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE = new int[VideoPlayerHelper.MEDIA_STATE.values().length];
    public static final int[] $SwitchMap$sdk$lorbenor$Finals$TargetType;
    public static final int[] $SwitchMap$sdk$lorbenor$Finals$FinderRequestStatus;

    static {
        // Each store sits in its own try so that a constant missing at run time (NoSuchFieldError)
        // leaves only that entry at 0, while the others are still filled; for example, if PAUSED
        // has ordinal k, entry k becomes 3.
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.REACHED_END.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.PAUSED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.NOT_READY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.STOPPED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$VideoPlayerHelper$MEDIA_STATE[VideoPlayerHelper.MEDIA_STATE.PLAYING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        // Created inside the static block because this final field has no initializer.
        $SwitchMap$sdk$lorbenor$Finals$TargetType = new int[Finals.TargetType.values().length];
        try {
            $SwitchMap$sdk$lorbenor$Finals$TargetType[Finals.TargetType.TEXTURE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$Finals$TargetType[Finals.TargetType.VIDEO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Filled the same way: AVAILABLE maps to 1, SAME to 2 and ERROR to 3.
        $SwitchMap$sdk$lorbenor$Finals$FinderRequestStatus = new int[Finals.FinderRequestStatus.values().length];
        try {
            $SwitchMap$sdk$lorbenor$Finals$FinderRequestStatus[Finals.FinderRequestStatus.AVAILABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$Finals$FinderRequestStatus[Finals.FinderRequestStatus.SAME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$sdk$lorbenor$Finals$FinderRequestStatus[Finals.FinderRequestStatus.ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
