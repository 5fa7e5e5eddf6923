/*
 * Describes a watch dial that can hold child dials in its plates list, forming a tree of Dial
 * objects. It carries preview, background and pointer image references, screen and plate settings,
 * group identifiers, and edit and check flags. It is Serializable and Cloneable, and clone makes a
 * shallow copy.
 */
package com.norsavo.blewatch.base.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dial implements Serializable, Cloneable {
    String watchModel;
    int screen;
    int pointerNumber;
    String previewUrl;
    String plateBgUrl;
    String pointerImg;
    String fileName;
    int plateBgSize;
    /**
     * onlyWatch, isEdit and isCheck start false, and dialIdx starts at 0.
     */
    boolean onlyWatch = false;
    int plateType;
    /**
     * Starts as an empty list, so getChilds returns null only after setChilds(null). setChilds
     * stores the list it is given rather than copying it.
     */
    List<Dial> plates = new ArrayList<>();
    boolean isEdit = false;
    boolean isCheck = false;
    int dialIdx = 0;
    String groupId;
    String groupName;
    /**
     * type has a getter but no setter, so it is written only by direct package-level field access
     * or by deserialization.
     */
    String type;

    public List<Dial> getChilds() {
        return plates;
    }

    public int getDialIdx() {
        return dialIdx;
    }

    public String getFileName() {
        return fileName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getPlateBgSize() {
        return plateBgSize;
    }

    public String getPlateBgUrl() {
        return plateBgUrl;
    }

    public int getPlateType() {
        return plateType;
    }

    public String getPointerImg() {
        return pointerImg;
    }

    public int getPointerNumber() {
        return pointerNumber;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getScreen() {
        return screen;
    }

    public String getType() {
        return type;
    }

    public String getWatchModel() {
        return watchModel;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public boolean isOnlyWatch() {
        return onlyWatch;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setChilds(List<Dial> plates) {
        this.plates = plates;
    }

    public void setDialIdx(int dialIdx) {
        this.dialIdx = dialIdx;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setOnlyWatch(boolean onlyWatch) {
        this.onlyWatch = onlyWatch;
    }

    public void setPlateBgSize(int plateBgSize) {
        this.plateBgSize = plateBgSize;
    }

    public void setPlateBgUrl(String plateBgUrl) {
        this.plateBgUrl = plateBgUrl;
    }

    public void setPlateType(int plateType) {
        this.plateType = plateType;
    }

    public void setPointerImg(String pointerImg) {
        this.pointerImg = pointerImg;
    }

    public void setPointerNumber(int pointerNumber) {
        this.pointerNumber = pointerNumber;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setWatchModel(String watchModel) {
        this.watchModel = watchModel;
    }

    /**
     * Prints the scalar fields only; plates, groupId, groupName and type are left out.
     */
    @Override
    public String toString() {
        return "Dial{" +
                "watchModel='" + watchModel + '\'' +
                ", screen=" + screen +
                ", pointerNumber=" + pointerNumber +
                ", previewUrl='" + previewUrl + '\'' +
                ", plateBgUrl='" + plateBgUrl + '\'' +
                ", pointerImg='" + pointerImg + '\'' +
                ", fileName='" + fileName + '\'' +
                ", plateBgSize=" + plateBgSize +
                ", onlyWatch=" + onlyWatch +
                ", plateType=" + plateType +
                ", isEdit=" + isEdit +
                ", isCheck=" + isCheck +
                ", dialIdx=" + dialIdx +
                '}';
    }

    /**
     * Object.clone copies each field as-is, so the clone and the original share the same plates
     * list, and adding a child through one shows up in the other. Because Dial implements
     * Cloneable, the CloneNotSupportedException path is not taken; if it were, o would stay null
     * and null would be returned.
     */
    @Override
    public Dial clone() {
        Dial o = null;
        try {
            o = (Dial) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
