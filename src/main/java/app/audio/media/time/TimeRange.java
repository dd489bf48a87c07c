package app.audio.media.time;

/**
 * A stretch of time from start (included) to start + length (excluded).
 */
public final class TimeRange {
    public final Duration start;
    public final Duration length;

    private TimeRange(Duration start, Duration length) {
        this.start = start;
        this.length = length;
    }

    /** Returns the range that begins at start and lasts length. */
    public static TimeRange of(Duration start, Duration length) {
        if (start == null || length == null) {
            throw new IllegalArgumentException("start and length are required");
        }
        return new TimeRange(start, length);
    }

    /** Returns start + length. */
    public Duration getEnd() {
        return Duration.add(start, length);
    }

    /** True when time is at or after start and before the end. */
    public boolean contains(Duration time) {
        return Duration.compare(time, start) >= 0 && Duration.compare(time, getEnd()) < 0;
    }
}
