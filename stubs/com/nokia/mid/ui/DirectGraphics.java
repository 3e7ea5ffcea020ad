package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member the
 * game calls. Manipulation is 0, FLIP_HORIZONTAL, FLIP_VERTICAL, a rotation in degrees (90, 180,
 * 270, counter-clockwise) or a flip or'd with 90: the image is rotated first, then flipped.
 */
public interface DirectGraphics {
    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
