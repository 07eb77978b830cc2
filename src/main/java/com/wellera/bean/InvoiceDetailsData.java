/*
 * Read-only invoice record of fourteen strings: receipt type and name, taxpayer number, email,
 * remark, name, tel, address, zipCode, expCompany, expNum, state, sumPrice and project. No setters
 * or constructor exist, so every field is null until filled from outside.
 */
package com.wellera.bean;

/** The details of an invoice request. */
public class InvoiceDetailsData {
    private String receiptType;
    private String receiptName;
    private String taxPayerNum;
    private String email;
    private String remark;
    private String name;
    private String tel;
    private String address;
    private String zipCode;
    private String expCompany;
    private String expNum;
    private String state;
    /**
     * sumPrice is text, so totals need parsing, and state is text that is compared as a string.
     */
    private String sumPrice;
    private String project;

    public String getReceiptType() {
        return receiptType;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public String getTaxPayerNum() {
        return taxPayerNum;
    }

    public String getEmail() {
        return email;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getExpCompany() {
        return expCompany;
    }

    public String getExpNum() {
        return expNum;
    }

    public String getState() {
        return state;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public String getProject() {
        return project;
    }
}
