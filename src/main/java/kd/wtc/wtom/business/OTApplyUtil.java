/*
 * Helpers over overtime apply bills: the earliest and latest overtime date of the by-duration rows
 * (today when no row has one), moved by a number of days.
 */
package kd.wtc.wtom.business;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OTApplyUtil {

    private OTApplyUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * @Description 最早的加班日期加上 days 天，没有加班日期时为今天加上 days 天
     */
    public static Date getMinBelongDate(List<DynamicObject> scBills, int days) {
        return getBelongDate(scBills, days, Comparator.naturalOrder());
    }

    /**
     * @Description 最晚的加班日期加上 days 天，没有加班日期时为今天加上 days 天
     */
    public static Date getMaxBelongDate(List<DynamicObject> scBills, int days) {
        return getBelongDate(scBills, days, Comparator.reverseOrder());
    }

    private static Date getBelongDate(List<DynamicObject> scBills, int days, Comparator<Date> order) {
        return HRDateTimeUtils.addDay(scBills.stream().flatMap(bill -> bill.getDynamicObjectCollection("scentry").stream())
                .map(row -> row.getDate("otdate")).filter(Objects::nonNull).min(order).orElseGet(Date::new), days);
    }
}
