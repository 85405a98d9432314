/*
 * Works out, for each overtime bill entry, whether its overtime span stays clear of the working
 * segments of the shifts in its duty range, and stores that flag on the entry's overtime result.
 * matchProcess walks every entry of every bill result in the shared bill info context and calls
 * setInShiftToEntryInfo, which tests each day through otNotInAttendTime and inTimeBucketNotEquals.
 * The two getResult overloads only read back what matching stored, for an entry found by
 * attendance file and query range or by bill id and entry index. The call chain key and call chain
 * service tie this service to OTApplyBillOperator.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;

public class UnifyEntryInShiftService extends AbstractUnifyEntryService<Boolean> {
    private static final Log LOG = LogFactory.getLog(UnifyEntryInShiftService.class);

    public UnifyEntryInShiftService(OTApplyBillOperator operator) {
        super(operator);
    }


    @Override
    public OTApplyBillOperator getOperator() {
        // The only constructor takes an OTApplyBillOperator and hands it to the base class, so
        // callers here get the overtime-specific operator type.
        return (OTApplyBillOperator) super.getOperator();
    }

    protected void matchProcess() {
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                setInShiftToEntryInfo(billServiceEntryResult);
            }
        }
    }

    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        // OTApplyBillOperator.register maps this same key to its matchInShiftOt method, which
        // builds this service and calls startMatch.
        return UnifyCallChainEnum.matchInShiftOt;
    }

    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Boolean getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // An entry that cannot be found yields FALSE, while matching starts every entry at TRUE.
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, getBillInfoContext().getBillResult());
        if (matchResult == null) {
            return Boolean.FALSE;
        }
        return OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getCheckInShiftOt();
    }

    @Override
    protected Boolean getResult(long billId, int entryIndex) {
        UnifyBillEntryResult matchResult = UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex, getBillInfoContext().getBillResult());
        if (matchResult == null) {
            return Boolean.FALSE;
        }
        return OtUnifyBillCommonHelper.getOTBillEntryInfo(matchResult).getCheckInShiftOt();
    }

    private void setInShiftToEntryInfo(UnifyBillEntryResult billServiceEntryResult) {
        Date startTime = billServiceEntryResult.getDutyDateQueryStartTime();
        Date endTime = billServiceEntryResult.getDutyDateQueryEndTime();
        OTBillServiceEntryResult otBillServiceEntryResult = OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult);
        // Starting at TRUE means an empty duty shift range, or one holding only missing or
        // rest-day shifts, leaves the entry marked as clear.
        otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : billServiceEntryResult.getDutyShiftRange()) {
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            Shift shift = dutyShiftShiftTuple.item2;
            // A day with no duty shift or no shift has no working segment to collide with, so it
            // keeps TRUE and the loop moves on.
            if (shift == null || dutyShift == null) {
                otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
                continue;
            }
            if (shift.isOff()) {
                otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
                if(LOG.isDebugEnabled()){
                    LOG.debug("UnifyEntryInShiftService_setInShiftToEntryInfo off date = {}",dutyShift.getRosterDate());
                }
                continue;
            }
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
            if(LOG.isDebugEnabled()){
                LOG.debug("UnifyEntryInShiftService.setInShiftToEntryInfo shiftDetailAbsoluteTime={}",JSON.toJSONString(shiftDetailAbsoluteTime));
            }
            // A working day whose shift yields no absolute segments stops the whole match with a
            // business error instead of counting as clear.
            if (shiftDetailAbsoluteTime.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("未匹配到班次信息。", "UnifyEntryInShiftService_0", "wtc-wtom-business", new Object[0]));
            }
            // The first overlapping day sets FALSE and returns at once, so later days cannot reset
            // it to TRUE. For example, overtime 10:00–11:00 against a 09:00–18:00 work segment
            // ends the loop on that day.
            if (otNotInAttendTime(shiftDetailAbsoluteTime, startTime, endTime)) {
                otBillServiceEntryResult.setCheckInShiftOt(Boolean.TRUE);
            } else {
                otBillServiceEntryResult.setCheckInShiftOt(Boolean.FALSE);
                return;
            }
         }

    }

    //加班时段是否未与班次中除休息、加班外的时段相交
    private boolean otNotInAttendTime(List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime, Date otStartTime, Date otEndTime) {
        List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code, OutWorkType.OT.code);
        // Keeps segments whose type code is neither BREAK nor OT and that overlap the overtime
        // span; the span is clear only when none remain. A BREAK segment 12:00–13:00 under
        // overtime 12:00–13:00 is dropped by the type filter and never blocks the result.
        Set<Tuples.Tuple3<String, Date, Date>> needVerifyTime = shiftDetailAbsoluteTime.stream().filter(sa -> !unVerifyTypeCodeList.contains(sa.item1) && inTimeBucketNotEquals(sa.item2, sa.item3, otStartTime, otEndTime)).collect(Collectors.toSet());
        return CollectionUtils.isEmpty(needVerifyTime);
    }

    //满足如下条件均算交集,但不含仅临界时间点相等的情况
    //开始时间或者结束时间，落在另一个时间段内
    //另一个时间段在自身时间段内（包含原有时间段内）
    //两个时间段的起止时间完全相等
    private boolean inTimeBucketNotEquals(Date startTime, Date endTime, Date verifyStartTime, Date verifyEndTime) {
        // Overlap is any of the four endpoint-inside checks, or both bounds matching exactly. If
        // betweenDayNotEquals excludes endpoints, as the note above states, segment 09:00–12:00
        // and overtime 12:00–14:00 only touch and do not overlap. Under that rule the final
        // equality clause is what catches identical ranges such as 09:00–12:00 on both sides.
        return WTCDateUtils.betweenDayNotEquals(verifyStartTime, startTime, endTime) ||
                WTCDateUtils.betweenDayNotEquals(verifyEndTime, startTime, endTime) ||
                WTCDateUtils.betweenDayNotEquals(startTime, verifyStartTime, verifyEndTime) ||
                WTCDateUtils.betweenDayNotEquals(endTime, verifyStartTime, verifyEndTime) ||
                (startTime.getTime()==verifyStartTime.getTime()&&endTime.getTime()==verifyEndTime.getTime());
    }
}
