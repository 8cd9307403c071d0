package app.player;

/**
 * Hold subtitle information (subtitle text, start and end position).
 */
public class Cue {
    public String text;
    public long start;
    public long end;

    /**
     * Leaves text null and both times at 0.
     */
    public Cue() {
    }

    public Cue(long start, long end, String text) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
