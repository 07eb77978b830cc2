package com.wellera.bean;

public class MyCoupn {
    public static class BkktData {
    }
}
