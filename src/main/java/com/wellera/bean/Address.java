/*
 * Holds one address record as nine strings behind read-only getters. No constructor or setter is
 * declared, so nothing in this class assigns the fields, and each one reads null until something
 * outside the class fills it.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A delivery address of the user. */
public class Address implements Serializable {
    private String id;
    private String linkman;
    private String mobile;
    private String province;
    private String city;
    private String county;
    private String address;
    private String zipcode;
    /**
     * Kept as a String rather than a boolean, so callers compare its text instead of testing it as
     * a flag.
     */
    private String isdefault;

    public String getId() {
        return id;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getIsdefault() {
        return isdefault;
    }
}
