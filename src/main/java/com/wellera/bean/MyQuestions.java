package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** A page of the user's questions; pagecount comes as a string. */
public class MyQuestions {
    private String pagecount;
    private List<ListBean> list;

    public String getPagecount() {
        return pagecount;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String orderid;

        public String getOrderid() {
            return orderid;
        }
    }
}
