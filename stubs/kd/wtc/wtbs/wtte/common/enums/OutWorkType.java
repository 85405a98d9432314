// Stand-in for the host platform: the kinds of shift segment, each with its code.
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {
    WORK("1"),
    BREAK("2"),
    OT("3");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
