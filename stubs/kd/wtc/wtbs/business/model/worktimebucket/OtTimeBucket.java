// Stand-in for the host platform: an overtime time span of a bill row.
package kd.wtc.wtbs.business.model.worktimebucket;

import java.time.LocalDateTime;

public class OtTimeBucket {

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private Long billId;

    private Long id;

    private Long presonId;

    private LocalDateTime workTime;

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPresonId() {
        return presonId;
    }

    public void setPresonId(Long presonId) {
        this.presonId = presonId;
    }

    public LocalDateTime getWorkTime() {
        return workTime;
    }

    public void setWorkTime(LocalDateTime workTime) {
        this.workTime = workTime;
    }
}
