/*
 * Realm-persisted record of a makeup product a user used, with its name, use time and modification
 * time. The type is stored as an integer code and converted to and from MakeupType in its
 * accessors.
 */
package com.brivovik.brivovik.domain.makeup;

import io.realm.RealmObject;

import java.util.Date;

public class Makeup extends RealmObject {
    private Long userId;
    private Integer type;
    private String name;
    private Date useDateTime;
    private Date modifiedAt;

    public Long getUserId() { return userId; }

    public void setUserId(Long userId) { this.userId = userId; }

    /**
     * Decodes the stored code. If the type was never set, unboxing the null Integer throws
     * NullPointerException.
     */
    public MakeupType getType() {
        return MakeupType.valueOf(type);
    }

    public void setType(MakeupType type) {
        this.type = type.getDbCode();
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Date getUseDateTime() {
        return useDateTime;
    }

    public void setUseDateTime(Date useDateTime) {
        this.useDateTime = useDateTime;
    }

    public Date getModifiedAt() { return modifiedAt; }

    public void setModifiedAt(Date modifiedAt) { this.modifiedAt = modifiedAt; }
}
