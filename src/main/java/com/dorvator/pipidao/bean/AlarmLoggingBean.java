package com.dorvator.pipidao.bean;

/**
 * One alarm record of a group, as text: id, content and the date it was added.
 */
public class AlarmLoggingBean {
    private String id;
    private String content;
    private String adddate;

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }
}
