// Stand-in for the host platform: date conversions and comparisons in the system time zone.
package kd.wtc.wtbs.common.util;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

public class WTCDateUtils {

    public static LocalDateTime toLocalDateTime(Date date) {
        return date == null ? null : LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }

    public static Date getZeroDate(Date date) {
        return toDate(toLocalDateTime(date).toLocalDate().atStartOfDay());
    }

    /** The day's last second, 23:59:59. */
    public static Date getDayLastDate(Date date) {
        return toDate(toLocalDateTime(date).toLocalDate().atTime(LocalTime.of(23, 59, 59)));
    }

    /** Whether both dates fall on the same day. */
    public static boolean compareDateWithDayTime(Date a, Date b) {
        return toLocalDateTime(a).toLocalDate().equals(toLocalDateTime(b).toLocalDate());
    }

    /** Whether date lies strictly between start and end. */
    public static boolean betweenDayNotEquals(Date date, Date start, Date end) {
        return date.after(start) && date.before(end);
    }

    private static Date toDate(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
