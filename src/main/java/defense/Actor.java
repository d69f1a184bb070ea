package defense;

import javax.microedition.lcdui.Graphics;

/**
 * Axis-aligned box in pixels. The invariants x2 = x1 + w and y2 = y1 + h hold, and middle is the
 * center.
 */
public class Actor {

    static int boxW, boxH, boxHalfW, boxHalfH;

    boolean isActivated = false;
    int w, h, x1, y1, x2, y2, middle_x, middle_y;

    public Actor(int x1, int y1, int w, int h) {
        this.x1 = x1;
        this.x2 = x1 + w;
        this.y1 = y1;
        this.y2 = y1 + h;
        this.w = w;
        this.h = h;
        // For example, x1 = 10 and w = 7 give x2 = 17 and middle_x = 27 >> 1 = 13.
        middle_x = (x2 + x1) >> 1;
        middle_y = (y2 + y1) >> 1;
    }

    public void move() {

    }

    /**
     * Move the relative x
     *
     * @param dx
     */
    public void updatePosX(int dx) {

        // All three x fields move together, so the width and center invariants still hold.
        x1 += dx;
        x2 += dx;
        middle_x += dx;
    }

    /**
     * Move the relative y
     *
     * @param dy
     */
    public void updatePosY(int dy) {
        y1 += dy;
        y2 += dy;
        middle_y += dy;
    }

    /**
     * Move the relative position
     *
     * @param dx
     * @param dy
     */
    public void updatePos(int dx, int dy) {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
        middle_x += dx;
        middle_y += dy;
    }

    /**
     * Set the absolute position of the top left corner.
     *
     * @param x
     * @param y
     */
    public void setAbsPos(int x, int y) {
        x1 = x;
        x2 = x1 + w;
        y1 = y;
        y2 = y1 + h;
        middle_x = (x2 + x1) >> 1;
        middle_y = (y2 + y1) >> 1;
    }

    public void draw(Graphics g) {
    }

    public void activate() {
        isActivated = true;
    }

    public void deactivate() {
        isActivated = false;
    }

    public boolean isActive() {
        return isActivated;
    }

    public boolean collide(Actor x) {

        if (x == null) {
            return false;
        } else //if there is no transparency in my sprites i must use this:
        {
            // Edges are inclusive, so boxes that only touch count as colliding.
            return (x.x1 <= x2 && x.x2 >= x1 && x.y1 <= y2 && x.y2 >= y1);
        }
    }

    public boolean collide(Actor x, int delta_pixels) {
        if (x == null) {
            return false;
        } else //if there is no transparency in my sprites i must use this:
        {
            // The other box is shrunk by delta_pixels on every side before testing. With delta 2,
            // the edges must overlap by at least 2 pixels on each axis, and a negative delta
            // widens the box instead.
            return (x.x1 + delta_pixels <= x2 && x.x2 - delta_pixels >= x1 && x.y1 + delta_pixels <= y2 && x.y2 - delta_pixels >= y1);
        }
    }

    //to check if this sprite contains a point
    public boolean collide(int rx1, int ry1) {
        // The point test includes all four edges.
        return (rx1 <= x2 && rx1 >= x1 && ry1 <= y2 && ry1 >= y1);
    }
}
