/*
 * Builds the full address of each server endpoint by joining one base address with the endpoint's
 * name, and callers pass these strings straight to their HTTP requests. The base is read once,
 * when the class is first loaded, and every endpoint constant is computed from it at that same
 * moment, so changing the system property afterwards changes none of them.
 */
package com.dorvator.pipidao.common;

/**
 * Server addresses. IP is the base of every endpoint and of every relative image or audio path
 * the server returns. It comes from the Java system property "pipidao.server" and must end with
 * "/"; each endpoint is IP followed by its own name.
 */
public class HttpURL {

    public static final String IP = System.getProperty("pipidao.server", "http://127.0.0.1:8090/");

    /**
     * Names are appended exactly as written, so their spelling and letter case must match the
     * server's routes; changing a constant's text changes the address every caller posts to.
     */
    public static final String addActivityComment = IP + "addActivityComment";
    public static final String addBuwenmingComment = IP + "addBuwenmingComment";
    public static final String addBuwenminglook = IP + "addBuwenminglook";
    public static final String addCollection = IP + "addCollection";
    public static final String addComment = IP + "addComment";
    public static final String addGuideComment = IP + "addGuideComment";
    public static final String addScenerylike = IP + "addScenerylike";
    public static final String addScenerylook = IP + "addScenerylook";
    public static final String addTravelsComment = IP + "addTravelsComment";
    public static final String addTravelslook = IP + "addTravelslook";
    public static final String addUserToGroup = IP + "addUserToGroup";
    public static final String deleteactivity = IP + "deleteactivity";
    public static final String deleteCollection = IP + "deleteCollection";
    public static final String deletefriends = IP + "deletefriends";
    public static final String deleteMyTravels = IP + "deleteMyTravels";
    public static final String editGuideData = IP + "editGuideData";
    public static final String editPersonalData = IP + "editPersonalData";
    public static final String feedback = IP + "feedback";
    public static final String getActivityComment = IP + "getActivityComment";
    public static final String getAllGuide = IP + "getAllGuide";
    public static final String getAroundActivity = IP + "getAroundActivity";
    public static final String getAroundPeople = IP + "getAroundPeople";
    public static final String getAroundThing = IP + "getAroundThing";
    public static final String getBiaoZhu = IP + "getBiaoZhu";
    public static final String getbuwenmingComment = IP + "getbuwenmingComment";
    public static final String getbuwenmingPhoto = IP + "getbuwenmingPhoto";
    public static final String getClump = IP + "getClump";
    /**
     * GroupAlarmActivity posts type "add" here with hxid, userid, centerx (longitude), centery
     * (latitude), distance and the alarm window; a "realuts" of "2" means saved and "9" an error.
     */
    public static final String getGroupAlarm = IP + "getGroupAlarm";
    /**
     * GroupListFragment posts type "groupuser" here with hxid and userid; the reply's "realuts" is
     * either "9" or an array of members, each with AGUID, PETNAME, SEX, ISOPEN, ZBX, ZBY and
     * DETAILED.
     */
    public static final String getGroupAllUser = IP + "getGroupAllUser";
    public static final String getGroupdetails = IP + "getGroupdetails";
    public static final String getGuideComment = IP + "getGuideComment";
    public static final String getGuideData = IP + "getGuideData";
    public static final String getGuideDetail = IP + "getGuideDetail";
    public static final String getHomePage = IP + "getHomePage";
    public static final String getHomepageMorebuwenming = IP + "getHomepageMorebuwenming";
    public static final String getLoaction = IP + "getLoaction";
    public static final String getMoreHotScenery = IP + "getMoreHotScenery";
    public static final String getMoreTravels = IP + "getMoreTravels";
    public static final String getMyActivity = IP + "getMyActivity";
    public static final String getMyCollection = IP + "getMyCollection";
    public static final String getMyTravels = IP + "getMyTravels";
    public static final String getPersonalData = IP + "getPersonalData";
    public static final String getScenerybuwenming = IP + "getScenerybuwenming";
    public static final String getSceneryComment = IP + "getSceneryComment";
    public static final String getSceneryDetail = IP + "getSceneryDetail";
    public static final String getSceneryPhoto = IP + "getSceneryPhoto";
    public static final String getScenerySearch = IP + "getScenerySearch";
    public static final String getTravelsComment = IP + "getTravelsComment";
    public static final String getTravelsDetails = IP + "getTravelsDetails";
    public static final String getTravelsDetailsPhoto = IP + "getTravelsDetailsPhoto";
    public static final String getUserFriends = IP + "getUserFriends";
    public static final String getUserGroup = IP + "getUserGroup";
    public static final String getUserPetName = IP + "getUserPetName";
    public static final String getVoices = IP + "getVoices";
    public static final String login = IP + "login";
    public static final String publishTravel = IP + "publishTravel";
    public static final String putClump = IP + "putClump";
    public static final String searchfriends = IP + "searchfriends";
    public static final String searchisfriens = IP + "searchisfriens";
    public static final String setGuideScore = IP + "setGuideScore";
    public static final String setstate = IP + "setstate";
    public static final String submitAlarm = IP + "submitAlarm";
    public static final String submitCustomAlarm = IP + "submitCustomAlarm";
    public static final String submitScenerybuwenming = IP + "submitScenerybuwenming";
    public static final String submitUserLocation = IP + "submitUserLocation";
    /**
     * Since IP comes from a method call, none of these finals is a compile-time constant, so
     * callers read the value at run time instead of having it inlined when they are compiled.
     */
    public static final String updateactivity = IP + "updateactivity";
}
