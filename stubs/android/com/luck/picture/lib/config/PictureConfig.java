package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2.x (not served): the request code of a gallery pick. */
public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
}
