package app.audio.media.time;

/**
 * A point or span of media time, held in whole microseconds. Instances never change; the static
 * helpers and copy() return new ones.
 */
public final class Duration {
    private static final Duration ZERO = new Duration(0L);

    private final long micros;

    private Duration(long micros) {
        this.micros = micros;
    }

    /** Returns the duration of the given number of microseconds. */
    public static Duration fromMicros(long micros) {
        return micros == 0L ? ZERO : new Duration(micros);
    }

    /** Returns the duration of the given seconds, rounded to the nearest microsecond. */
    public static Duration fromSeconds(float seconds) {
        return fromMicros(Math.round(seconds * 1000000.0d));
    }

    /** Returns time zero. */
    public static Duration zero() {
        return ZERO;
    }

    /** Returns the smaller of the two. */
    public static Duration min(Duration a, Duration b) {
        return a.micros <= b.micros ? a : b;
    }

    /** Returns a negative number, zero or a positive number as a is before, at or after b. */
    public static int compare(Duration a, Duration b) {
        return Long.compare(a.micros, b.micros);
    }

    /** Returns a + b. */
    public static Duration add(Duration a, Duration b) {
        return fromMicros(a.micros + b.micros);
    }

    /** Returns a - b. */
    public static Duration subtract(Duration a, Duration b) {
        return fromMicros(a.micros - b.micros);
    }

    /** Returns this duration times the factor, rounded to the nearest microsecond. */
    public Duration scale(double factor) {
        return fromMicros(Math.round(micros * factor));
    }

    public float toSeconds() {
        return micros / 1000000.0f;
    }

    /** Whole milliseconds, rounded down. */
    public long toMillis() {
        return Math.floorDiv(micros, 1000L);
    }

    public long toMicros() {
        return micros;
    }

    public Duration copy() {
        return new Duration(micros);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Duration && ((Duration) o).micros == micros;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(micros);
    }
}
