package com.pelviza.marblebubbles;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class GameObject {
    int type, xp, yp, dx, dy, reverse, hitPower, number, row, cell, armor, score, bonus;
    float x, y, xStart, yStart, xTarget, yTarget, width, height, angle, size, pauseDrop, speed,
            angleFloat, rotation, point;
    boolean pressed, blow, hit, remove, visible, hitAim, drop, move, moveBack, checkDelete, start, found;
    String name, dir, textPlace, textUser, textScores;
    int id, count, countDelay = 0, countDelayMax, direction, frame, frames, rnd, countActive,
            countAni, countMove, countMoveMax, countShoot, countShootMax;
    Label lbl;
    boolean active;
    Image img;

    /**
     * Strict comparisons: this object's width applies when obj lies to the right, obj.width when
     * left, and its height when obj lies above, obj.height when below. Example: x=0, width=10,
     * obj.x=5 gives bX. Equal x or y never sets that axis.
     */
    public boolean hitTestObject(GameObject obj) {
        boolean b = false;
        boolean bX = false;
        boolean bY = false;

        if (x < obj.x && obj.x - x < width)    bX = true;
        if (x > obj.x && x - obj.x< obj.width) bX = true;
        if (y < obj.y && obj.y - y < height)   bY = true;
        if (y > obj.y && y - obj.y< obj.height) bY = true;

        if (bX && bY) b = true;

        return b;
    }

}
