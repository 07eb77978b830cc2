package com.wellera.bean;

/** One agreement of the user, signed or still to sign. */
public class MyAgreement {
    private String agreementid;
    private String coursename;
    private String coursetype;
    /** The course the agreement belongs to, which /setting/findAgreement and signAgreement take. */
    private String supplementid;

    public String getAgreementid() {
        return agreementid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public String getSupplementid() {
        return supplementid;
    }
}
