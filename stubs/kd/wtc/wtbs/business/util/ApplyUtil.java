// Stand-in for the host platform: the rule rows of the latest attendance file version, by overtime type id.
package kd.wtc.wtbs.business.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyRuleEnum;

public class ApplyUtil {

    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(long attFileBoId, UnifyBillEnum unifyBillEnum) {
        DynamicObject latest = Arrays.stream(BusinessDataServiceHelper.load("attfile", "startdate,plan", new QFilter[]{new QFilter("boid", "=", attFileBoId)}))
                .max(Comparator.comparing(version -> version.getDate("startdate"))).orElse(null);
        DynamicObject rule = latest == null ? null : (DynamicObject) latest.get("plan.otrule");
        if (rule == null) {
            return Collections.emptyMap();
        }
        return rule.getDynamicObjectCollection(UnifyRuleEnum.valueOf(unifyBillEnum.name()).getCalEntry()).stream()
                .collect(Collectors.toMap(calDy -> calDy.getLong("ottype.id"), Function.identity()));
    }
}
