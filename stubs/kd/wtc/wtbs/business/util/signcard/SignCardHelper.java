// Stand-in for the host platform: reads the filed "signcard" objects.
package kd.wtc.wtbs.business.util.signcard;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class SignCardHelper {

    /** Each person's earliest sign point on the day of date. */
    public static Map<Long, Date> getFirstSignPoint(Set<Long> personIds, Date date) {
        Map<Long, Date> firstSignPoints = new HashMap<>();
        for (DynamicObject card : BusinessDataServiceHelper.load("signcard", "personid,signpoint", new QFilter[]{new QFilter("personid", "in", personIds)})) {
            Date signPoint = card.getDate("signpoint");
            if (WTCDateUtils.compareDateWithDayTime(signPoint, date)) {
                firstSignPoints.merge(card.getLong("personid"), signPoint, (a, b) -> a.before(b) ? a : b);
            }
        }
        return firstSignPoints;
    }
}
