/*
 * Read-only holder of five strings for one confirmation line. The fields stay null until filled
 * from outside, and price and time are unparsed text.
 */
package com.wellera.bean;

/** One line of an order confirmation. */
public class ConfirmationOrdersData {
    private String title;
    private String content;
    private String price;
    private String time;
    private String utl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getUtl() {
        return utl;
    }
}
