/*
 * Holds one firmware record: url, versionNumber and createTime as strings, fileSize, remark,
 * moduleType and mark. Every field has a getter and every field but mark has a setter. It is
 * Serializable, which lets it travel inside UpGradeData as newVersion when that object is
 * serialized.
 */
package com.norsavo.blewatch.base.Model;

import java.io.Serializable;

public class FirmwareModel implements Serializable {
    private String url;
    private String versionNumber;
    /**
     * Stored as int, so sizes above Integer.MAX_VALUE cannot be represented.
     */
    private int fileSize;
    private String createTime;
    private String remark;
    private int moduleType;
    /**
     * No setter exists, so within this class mark is only read by getMark and toString.
     */
    private String mark;

    public String getCreateTime() {
        return createTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getMark() {
        return mark;
    }

    public int getModuleType() {
        return moduleType;
    }

    public String getRemark() {
        return remark;
    }


    public String getUrl() {
        return url;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * Lists every field except moduleType.
     */
    @Override
    public String toString() {
        return "FirmwareModel{" +
                "url='" + url + '\'' +
                ", versionNumber='" + versionNumber + '\'' +
                ", fileSize=" + fileSize +
                ", createTime='" + createTime + '\'' +
                ", remark='" + remark + '\'' +
                ", mark='" + mark + '\'' +
                '}';
    }
}
