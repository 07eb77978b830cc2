package com.wellera.bean;

/** One signed agreement of the user. */
public class MyAgreement {
    private String agreementid;
    private String coursename;
    private String coursetype;

    public String getAgreementid() {
        return agreementid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetype() {
        return coursetype;
    }
}
