/*
 * Holds a contact's mobile and name, two independent flags (isCheck and isSelect), and a ping
 * string that is read only to derive a section key. It is Serializable, and its empty constructor
 * leaves every field at its default.
 */
package com.norsavo.blewatch.base.Model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

public class ContactModel implements Serializable {
    private String mobile;
    private String name;
    private String ping;
    private boolean isCheck;
    private boolean isSelect;

    public ContactModel() {
    }

    public ContactModel(String mobile, String name) {
        this.mobile = mobile;
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    /**
     * Returns the upper-cased first character of ping when it is an ASCII letter, else "#":
     * "smith" gives "S" and "7a" gives "#". TextUtils.isEmpty turns null or "" into "#" before
     * substring could fail.
     */
    public String getSection() {
        if (TextUtils.isEmpty(ping))
            return "#";
        String c = ping.substring(0, 1);
        Pattern p = Pattern.compile("[a-zA-Z]");
        if (p.matcher(c).matches())
            return c.toUpperCase();
        else
            return "#";
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * The output is labelled DeviceContacts and leaves out ping, isCheck and isSelect.
     */
    @Override
    public String toString() {
        return "DeviceContacts{" +
                "name=" + name +
                "'" + ", mobile='" + mobile + '\'' +
                '}';
    }
}
