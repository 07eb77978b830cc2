package com.wellera.bean;

/** A free trial video of the home page. */
public class TryVideo {
}
