package com.dorvator.pipidao.photo;

import java.util.ArrayList;

/**
 * The photos picked for the screen being edited, shared with the album, camera and gallery
 * screens. max is how many of them the screen's grid shows so far; it never exceeds the size.
 */
public class Bimp {

    public static int max = 0;

    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
