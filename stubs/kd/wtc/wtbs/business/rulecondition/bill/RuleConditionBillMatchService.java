// Stand-in for the host platform: matches each date range to the overtime rule of the file's version on its start date.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyHostDataService;

public class RuleConditionBillMatchService {

    public static List<RuleConditionRetrieval> billDateRangeMatch(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        return dateRangeDtos.stream().map(dto -> {
            DynamicObject version = AbstractUnifyHostDataService.attFileVersion(dto.getAttFileBoId(), dto.getStartDate());
            return new RuleConditionRetrieval(dto.getAttFileBoId(), dto.getStartDate(), dto.getEndDate(), version == null ? null : (DynamicObject) version.get("plan.otrule"));
        }).collect(Collectors.toList());
    }
}
