package com.wellera.bean;

/** An exercise entry: a module to open. */
public class DoExercise {
    private int id;
    private String module;

    public int getId() {
        return id;
    }

    public String getModule() {
        return module;
    }
}
