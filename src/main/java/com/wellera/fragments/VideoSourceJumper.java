package com.wellera.fragments;

/**
 * Flag for the course goods list: when set, the next load of the list skips the loading dialog
 * and clears the flag.
 */
public class VideoSourceJumper {

    public static boolean needReload;
}
