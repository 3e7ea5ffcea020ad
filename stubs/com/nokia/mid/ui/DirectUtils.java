package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member the game
 * calls. Drawing goes through MIDP 2.0 Graphics.drawRegion with the matching Sprite transform.
 */
public final class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transformOf(manipulation), x, y, anchor);
            }
        };
    }

    static int transformOf(int manipulation) {
        switch (manipulation) {
            case DirectGraphics.FLIP_HORIZONTAL:
                return Sprite.TRANS_MIRROR;
            case DirectGraphics.FLIP_VERTICAL:
                return Sprite.TRANS_MIRROR_ROT180;
            case 90:
                return Sprite.TRANS_ROT270;
            case 180:
                return Sprite.TRANS_ROT180;
            case 270:
                return Sprite.TRANS_ROT90;
            case DirectGraphics.FLIP_VERTICAL | 90:
                return Sprite.TRANS_MIRROR_ROT270;
            case DirectGraphics.FLIP_HORIZONTAL | 90:
                return Sprite.TRANS_MIRROR_ROT90;
            // Other manipulations, such as both flips or a flip with 180, draw unflipped and
            // unrotated in this stub, while the Nokia API applies such combinations.
            default:
                return Sprite.TRANS_NONE;
        }
    }
}
