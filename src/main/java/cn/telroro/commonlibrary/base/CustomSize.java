/*
 * Holds a mutable width and height; the constructor sets both, and each setter replaces one value
 * without any range check.
 */
package cn.telroro.commonlibrary.base;

/**
 * 宽高尺寸
 */
public class CustomSize {
    private int width;
    private int height;

    public CustomSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
