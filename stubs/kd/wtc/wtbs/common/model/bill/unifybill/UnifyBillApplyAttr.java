// Stand-in for the host platform: attributes of an apply; the entity listing the attendance files the user may apply for.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillApplyAttr {

    private String attFileF7AuthEntity;

    public String getAttFileF7AuthEntity() {
        return attFileF7AuthEntity;
    }

    public void setAttFileF7AuthEntity(String attFileF7AuthEntity) {
        this.attFileF7AuthEntity = attFileF7AuthEntity;
    }
}
