// Stand-in for the host platform: the result of a bill check, with its message or data.
package kd.wtc.wtbs.common.model.bill;

public class BillCheckResult {

    private final boolean success;

    private final String msg;

    private final Object data;

    private BillCheckResult(boolean success, String msg, Object data) {
        this.success = success;
        this.msg = msg;
        this.data = data;
    }

    public static BillCheckResult success() {
        return success(null);
    }

    public static BillCheckResult success(Object data) {
        return new BillCheckResult(true, null, data);
    }

    public static BillCheckResult fail(String msg) {
        return new BillCheckResult(false, msg, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
