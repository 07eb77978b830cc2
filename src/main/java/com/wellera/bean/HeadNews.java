/*
 * A news item whose id, type, title, creation time, content and link are all strings. Only type
 * and content can be rewritten after the object is filled.
 */
package com.wellera.bean;

import java.io.Serializable;

/** A headline news item of the home page. */
public class HeadNews implements Serializable {
    private String id;
    private String type;
    private String title;
    private String createTime;
    private String content;
    private String link;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Setting type changes only this field; title, link and the rest stay as loaded.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }
}
