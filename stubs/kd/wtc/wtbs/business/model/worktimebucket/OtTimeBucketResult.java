// Stand-in for the host platform: the outcome of placing one row, with its bucket.
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;

public class OtTimeBucketResult {

    private final OtTimeBucketResultEnum result;

    private final OtTimeBucket otTimeBucket;

    private OtTimeBucketResult(OtTimeBucketResultEnum result, OtTimeBucket otTimeBucket) {
        this.result = result;
        this.otTimeBucket = otTimeBucket;
    }

    public static OtTimeBucketResult getSuccessResult(OtTimeBucket otTimeBucket) {
        return new OtTimeBucketResult(OtTimeBucketResultEnum.SUCCESS, otTimeBucket);
    }

    public static OtTimeBucketResult getFailResult(OtTimeBucketResultEnum result, OtTimeBucket otTimeBucket) {
        return new OtTimeBucketResult(result, otTimeBucket);
    }

    public OtTimeBucketResultEnum getResult() {
        return result;
    }

    public OtTimeBucket getOtTimeBucket() {
        return otTimeBucket;
    }
}
