package com.wellera.bean;

import java.io.Serializable;

/** A delivery address of the user. */
public class Address implements Serializable {
    private String linkman;
    private String mobile;
    private String province;
    private String city;
    private String county;
    private String address;
    private String isdefault;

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

    public String getIsdefault() {
        return isdefault;
    }
}
