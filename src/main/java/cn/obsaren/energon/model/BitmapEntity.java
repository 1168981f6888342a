/*
 * Plain holder of four public floats, set and read directly by callers.
 */
package cn.obsaren.energon.model;

/**
 * Position and size of one tile in a composed group avatar.
 */
public class BitmapEntity {

    public float x;
    public float y;
    public float width;
    public float height;
}
