package com.dorvator.pipidao.bean;

/**
 * A row of the city table: the name without a trailing "市" and its pinyin. Rows from a search
 * carry only the name, so the pinyin is then null.
 */
public class CityBean {
    private String name;
    private String pinyin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
