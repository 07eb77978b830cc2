package com.wellera.bean;

/** A module icon of the home page: where it leads (module type or push) and how it shows. */
public class Model {
    private String title;
    private String icon;
    private int module;
    private PushBean push;

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getModule() {
        return module;
    }

    public PushBean getPush() {
        return push;
    }
}
