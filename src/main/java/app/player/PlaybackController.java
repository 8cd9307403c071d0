package app.player;

/**
 * Manage the playback.
 */
public class PlaybackController
{
    public Cue cue;
    public Cue nextCue;

    public long startTime, endTime, position;
    public String text;
    public String translation;

    public enum PlaybackState
    {
        NOT_READY,
        STOPPED,
        PLAYED,
        STEP_BACK,
        STEP_FORWARD,
        REPEATING
    }

    /**
     * Starts as NOT_READY. The methods below only change this state; cue, times and texts are
     * never touched here. REPEATING can only be set through setState.
     */
    public PlaybackState state = PlaybackState.NOT_READY;

    /**
     * Return current subtitle text.
     * @return Subtitle text.
     */
    public String getText() {
        return text;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public String getTranslation() {
        return translation;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPosition() {
        return position;
    }

    public Cue getCue() {
        return cue;
    }

    public Cue getNextCue() {
        return nextCue;
    }

    /**
     * Set playback to play state.
     */
    public void play() {
        state = PlaybackState.PLAYED;
    }

    /**
     * Set playback to step back state.
     */
    public void stepBack() {
        state = PlaybackState.STEP_BACK;
    }

    /**
     * Set playback to step forward state.
     */
    public void stepForward() {
        state = PlaybackState.STEP_FORWARD;
    }

    public void stop() {
        state = PlaybackState.STOPPED;
    }
}
