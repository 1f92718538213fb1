/*
 * Holds a group's detail as upper-case named strings plus a list of per-member entries of the
 * nested GroupUserListBean type. Both classes are plain holders: setters store values as given,
 * getters return them, and unset fields are null. Coordinates, distances, states and times are all
 * strings, so any parsing, comparing or arithmetic happens in the code that reads them. The outer
 * bean keeps the member list reference it is handed, so the list is shared between the caller and
 * the bean.
 */
package com.dorvator.pipidao.bean;

import java.util.List;

public class GroupDetailBean {
    /**
     * Under JavaBeans naming, a getter whose name part starts with two capitals, such as
     * getHXGUID, yields the property name HXGUID unchanged. So these properties keep their
     * upper-case names.
     */
    private String HXGUID;

    private String OPENSTATE;

    private String ALARMSTARTTIME;
    private String ALARMENDTIME;
    private String CENTERX;
    private String CENTERY;
    /**
     * The accessors getGroupUserList/setGroupUserList expose this as the property groupUserList,
     * which differs in case from the field name GroupUserList.
     */
    private List<GroupUserListBean> GroupUserList;

    /**
     * DISTANCE is stored as given and is not computed from CENTERX/CENTERY here.
     */
    private String DISTANCE;

    public String getHXGUID() {
        return HXGUID;
    }

    public void setHXGUID(String HXGUID) {
        this.HXGUID = HXGUID;
    }

    public String getOPENSTATE() {
        return OPENSTATE;
    }

    public void setOPENSTATE(String OPENSTATE) {
        this.OPENSTATE = OPENSTATE;
    }

    public String getALARMSTARTTIME() {
        return ALARMSTARTTIME;
    }

    public void setALARMSTARTTIME(String ALARMSTARTTIME) {
        this.ALARMSTARTTIME = ALARMSTARTTIME;
    }

    public String getALARMENDTIME() {
        return ALARMENDTIME;
    }

    public void setALARMENDTIME(String ALARMENDTIME) {
        this.ALARMENDTIME = ALARMENDTIME;
    }

    public String getCENTERX() {
        return CENTERX;
    }

    public void setCENTERX(String CENTERX) {
        this.CENTERX = CENTERX;
    }

    public String getCENTERY() {
        return CENTERY;
    }

    public void setCENTERY(String CENTERY) {
        this.CENTERY = CENTERY;
    }

    public String getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(String DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    /**
     * Returns the same List instance last set, or null, so changes made through it affect this
     * bean.
     */
    public List<GroupUserListBean> getGroupUserList() {
        return GroupUserList;
    }

    /**
     * Stores the caller's list without copying it, so the caller and this bean share one list.
     */
    public void setGroupUserList(List<GroupUserListBean> GroupUserList) {
        this.GroupUserList = GroupUserList;
    }

    /**
     * Being a static nested class, it can be created as new GroupDetailBean.GroupUserListBean()
     * without any enclosing GroupDetailBean instance.
     */
    public static class GroupUserListBean {
        private String AGUID;
        private String PETNAME;
        private String USERFACE;
        private String SEX;
        private String ISFRIEND;
        private String IDENTITY;
        private String DETAILED;
        /**
         * ZBX and ZBY are separate strings, neither parsed nor checked here.
         */
        private String ZBX;
        private String ZBY;
        private String ISOPEN;
        private String ALARMSTATE;
        /**
         * DIS belongs to each member and is independent of the outer DISTANCE field. Neither is
         * derived from the other.
         */
        private String DIS;

        public String getAGUID() {
            return AGUID;
        }

        public void setAGUID(String AGUID) {
            this.AGUID = AGUID;
        }

        public String getPETNAME() {
            return PETNAME;
        }

        public void setPETNAME(String PETNAME) {
            this.PETNAME = PETNAME;
        }

        public String getUSERFACE() {
            return USERFACE;
        }

        public void setUSERFACE(String USERFACE) {
            this.USERFACE = USERFACE;
        }

        public String getSEX() {
            return SEX;
        }

        public void setSEX(String SEX) {
            this.SEX = SEX;
        }

        public String getISFRIEND() {
            return ISFRIEND;
        }

        public void setISFRIEND(String ISFRIEND) {
            this.ISFRIEND = ISFRIEND;
        }

        public String getIDENTITY() {
            return IDENTITY;
        }

        public void setIDENTITY(String IDENTITY) {
            this.IDENTITY = IDENTITY;
        }

        public String getDETAILED() {
            return DETAILED;
        }

        public void setDETAILED(String DETAILED) {
            this.DETAILED = DETAILED;
        }

        public String getZBX() {
            return ZBX;
        }

        public void setZBX(String ZBX) {
            this.ZBX = ZBX;
        }

        public String getZBY() {
            return ZBY;
        }

        public void setZBY(String ZBY) {
            this.ZBY = ZBY;
        }

        public String getISOPEN() {
            return ISOPEN;
        }

        public void setISOPEN(String ISOPEN) {
            this.ISOPEN = ISOPEN;
        }

        public String getALARMSTATE() {
            return ALARMSTATE;
        }

        public void setALARMSTATE(String ALARMSTATE) {
            this.ALARMSTATE = ALARMSTATE;
        }

        public String getDIS() {
            return DIS;
        }

        public void setDIS(String DIS) {
            this.DIS = DIS;
        }
    }
}
