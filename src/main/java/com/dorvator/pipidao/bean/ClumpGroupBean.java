/*
 * Describes a group's clump settings as strings: groupId, groupName, an x/y pair, a start check
 * time, a range and a time. The accessors store and return values unchanged, and no field is
 * checked against another.
 */
package com.dorvator.pipidao.bean;

public class ClumpGroupBean {
    private String groupId;
    /**
     * clump_x and clump_y are independent strings. Nothing pairs, parses or range-checks them
     * here.
     */
    private String clump_x;
    private String clump_y;
    private String startCheckTime;
    /**
     * clumpRange and clumpTime are plain text with no unit attached in this class. Any comparison
     * needs parsing by the caller, and an unset value is null.
     */
    private String clumpRange;
    private String clumpTime;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getClump_x() {
        return clump_x;
    }

    public void setClump_x(String clump_x) {
        this.clump_x = clump_x;
    }

    public String getClump_y() {
        return clump_y;
    }

    public void setClump_y(String clump_y) {
        this.clump_y = clump_y;
    }

    public String getStartCheckTime() {
        return startCheckTime;
    }

    public void setStartCheckTime(String startCheckTime) {
        this.startCheckTime = startCheckTime;
    }

    public String getClumpRange() {
        return clumpRange;
    }

    public void setClumpRange(String clumpRange) {
        this.clumpRange = clumpRange;
    }

    public String getClumpTime() {
        return clumpTime;
    }

    public void setClumpTime(String clumpTime) {
        this.clumpTime = clumpTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
