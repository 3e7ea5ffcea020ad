package unnamed;

import java.util.Calendar;

/**
 * Day and night, from the phone's time of day.
 */
public final class Clock {

    /**
     * Night is any hour from 18 through 5 of the phone's local clock.
     */
    public final boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 18;
    }
}
