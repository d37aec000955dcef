/*
 * Carries one photo slot between the screens and the page as plain fields with getters and
 * setters, and checks nothing. The slot's request fields are set first. The photo fields keep
 * Java's defaults (null, false, 0) until a photo is taken into the slot.
 */
package com.galvetor.camera.bea;

/**
 * One photo slot of a case: what it asks for (id, name, type, sample img), then the photo taken
 * into it with where, when and how it was taken.
 */
public class PhotoBean {

    private int id;
    private String img;
    private String name;
    private int type;
    private String photostate;
    /**
     * Kept as text, unlike the double fields of Applications.
     */
    private String lat;
    private String lon;
    private String address;
    private String currentDate;
    /**
     * A primitive, so an unset value reads as false rather than null.
     */
    private boolean net;
    /**
     * Primitives, so unset times read as 0.
     */
    private long photoTime;
    private long totalTime;
    private String originType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPhotostate(String photostate) {
        this.photostate = photostate;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public boolean isNet() {
        return net;
    }

    public void setNet(boolean net) {
        this.net = net;
    }

    public long getPhotoTime() {
        return photoTime;
    }

    public void setPhotoTime(long photoTime) {
        this.photoTime = photoTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public String getOriginType() {
        return originType;
    }

    public void setOriginType(String originType) {
        this.originType = originType;
    }
}
