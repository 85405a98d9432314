/*
 * Helpers of the overtime matching: the overtime view of a row's matching result, and a shift's
 * segments placed on the roster date.
 */
package kd.wtc.wtom.business.unifybill.commonhelper;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;

public class OtUnifyBillCommonHelper {

    private OtUnifyBillCommonHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The rows are made by UnifyEntryDutyDateOtService, which makes each one an OTBillServiceEntryResult.
     */
    public static OTBillServiceEntryResult getOTBillEntryInfo(UnifyBillEntryResult entryResult) {
        return (OTBillServiceEntryResult) entryResult;
    }

    /**
     * @Description 班次每个时段的类型及在排班日期上的绝对开始、结束时间
     */
    public static List<Tuples.Tuple3<String, Date, Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        if (CollectionUtils.isEmpty(shift.getShiftDetailList())) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        return shift.getShiftDetailList().stream().map(detail -> {
            detail.setCheckDate(dutyShift.getRosterDate());
            return new Tuples.Tuple3<>(detail.getWorkType(), detail.getAbsoluteShiftStartDate(), detail.getAbsoluteShiftEndDate());
        }).collect(Collectors.toList());
    }
}
