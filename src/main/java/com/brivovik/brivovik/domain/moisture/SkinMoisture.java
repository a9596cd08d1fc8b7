/*
 * Realm-persisted moisture reading holding the user's id, a moisture value, the facial part
 * measured, wash and makeup condition codes, and the creation time. The facial part is held as an
 * integer code and decoded to FacialPart when read.
 */
package com.brivovik.brivovik.domain.moisture;

import io.realm.RealmObject;

import java.util.Date;

public class SkinMoisture extends RealmObject {
    private Long userId;
    private Integer moisturePoint;
    private Integer facialPart; // remark FacialPart enum
    private Integer washCondition;
    private Integer makeupCondition;
    private Date createdAt;

    public SkinMoisture() {
        super();
    }

    public Long getUserId() { return userId; }

    public void setUserId(Long userId) { this.userId = userId; }

    public Integer getMoisturePoint() {
        return moisturePoint;
    }

    public void setMoisturePoint(Integer moisturePoint) {
        this.moisturePoint = moisturePoint;
    }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

    /**
     * Decodes through FacialPart.valueOf, so a stored 5 comes back as LEFT_CHEEK. An unset value
     * unboxes null and throws NullPointerException.
     */
    public FacialPart getFacialPart() {
        return FacialPart.valueOf(facialPart);
    }

    /**
     * Stores the raw code unchecked. Only the FacialPart overload below guarantees a code of 0, 1
     * or 2.
     */
    public void setFacialPart(Integer facialPart) { this.facialPart = facialPart; }
    public void setFacialPart(FacialPart facialPart) { this.facialPart = facialPart.getDbCode(); }

    public Integer getWashCondition() {
        return washCondition;
    }

    public void setWashCondition(Integer washCondition) { this.washCondition = washCondition; }

    public Integer getMakeupCondition() {
        return makeupCondition;
    }

    public void  setMakeupCondition(Integer makeupCondition) { this.makeupCondition = makeupCondition; }

    @Override
    public String toString() {
        // Prints facialPart as its raw integer code, not as the enum name.
        return "SkinMoisture{" +
                "userId=" + userId +
                ", moisturePoint=" + moisturePoint +
                ", facialPart=" + facialPart +
                ", washCondition=" + washCondition +
                ", makeupCondition=" + makeupCondition +
                ", createdAt=" + createdAt +
                '}';
    }
}
