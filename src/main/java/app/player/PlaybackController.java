package app.player;

/**
 * Manage the playback.
 */
public class PlaybackController
{
    public Cue knownCue;
    public Cue learningCue;

    public long lessonId, currentTime, duration;
    public String knownLang;
    public String learningLang;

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
     * Return the language of the known subtitles.
     * @return Language code.
     */
    public String getKnownLang() {
        return knownLang;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    public String getLearningLang() {
        return learningLang;
    }

    public long getLessonId() {
        return lessonId;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getDuration() {
        return duration;
    }

    public Cue getKnownCue() {
        return knownCue;
    }

    public Cue getLearningCue() {
        return learningCue;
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
