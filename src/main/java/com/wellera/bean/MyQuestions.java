/*
 * Holds one page of the user's questions with the page count and a list of entries, each with
 * order id, content, time and answer.
 */
package com.wellera.bean;

import java.io.Serializable;
import java.util.List;

/** A page of the user's questions; pagecount comes as a string. */
public class MyQuestions {
    /**
     * A string, so callers must parse it before comparing page numbers.
     */
    private String pagecount;
    private List<ListBean> list;

    public String getPagecount() {
        return pagecount;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Serializable although the page class is not, so single entries can be serialized on their
     * own.
     */
    public static class ListBean implements Serializable {
        private String orderid;
        private String content;
        private String addtime;
        private String answer;

        public String getOrderid() {
            return orderid;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
