/*
 * Holds one decoded picture as 16-bit ARGB 4444 pixels plus a nearest-neighbour scaled copy, and
 * draws them through the Nokia DirectGraphics extension. loadPixels must run before scale, which
 * must run before drawPixels, since each reads the buffer the previous one fills; release drops
 * both buffers. It also carries public key codes and option flags, and fills translucent
 * rectangles.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelCanvas {

    /**
     * Source pixels, row-major with stride width.
     */
    public short[] pixels;
    public int width;
    public int height;

    /**
     * Scaled copy, row-major with stride scaledWidth; drawPixels reads only this buffer.
     */
    public short[] scaledPixels;
    public int scaledWidth;
    public int scaledHeight;

    public int keyLeft = -3;
    public int keyRight = -4;
    public int keyUp = -1;
    public int keyDown = -2;
    public int keyFire = -5;
    public int keySoftLeft = -6;
    public int keySoftRight = -7;

    public boolean soundEnabled = true;
    public boolean vibrationEnabled = true;
    public boolean backlightEnabled = true;

    private DirectGraphics directGraphics;

    public boolean scaleRequested = false;
    public boolean showBorder = true;
    public boolean paused = false;
    public boolean lowMemory = false;
    public boolean zoomed = false;
    public boolean smallScreen = false;
    public boolean largeScreen = false;
    public boolean fitToScreen = false;

    public void bindGraphics(Graphics g) {
        directGraphics = DirectUtils.getDirectGraphics(g);
    }

    public void loadPixels(Image image, int screenWidth, int screenHeight) {
        width = image.getWidth();
        height = image.getHeight();

        // Copy the image into a mutable buffer so its pixels can be read
        Graphics bufferGraphics = Image.createImage(width, height).getGraphics();
        bufferGraphics.drawImage(image, 0, 0, 0);
        pixels = null;
        pixels = new short[width * height];

        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
        // Each short packs 4 bits each of alpha, red, green and blue.
        directGraphics.getPixels(pixels, 0, width, 0, 0, width, height, DirectGraphics.TYPE_USHORT_4444_ARGB);

        // Clear image reference

        image = null;
        bufferGraphics = null;

    }

    /**
     * Draws the scaled picture with its top-left at x,y. A negative x skips that many columns
     * through the start offset and draws visibleWidth columns; a negative y skips rows likewise.
     * With x -60, scaledWidth 300 and visibleWidth 240, drawing starts at column 60 and covers 240
     * columns; nonnegative coordinates draw the full scaled size.
     */
    public void drawPixels(Graphics g, int x, int y, int visibleWidth, int visibleHeight) {
        directGraphics = DirectUtils.getDirectGraphics(g);

        int offset = 0;
        int screenX = x;
        int screenY = y;
        int drawWidth = scaledWidth;
        int drawHeight = scaledHeight;

        if (screenX < 0) {
            offset = -screenX;
            screenX = 0;
            drawWidth = visibleWidth;
        }
        if (screenY < 0) {
            offset += -screenY * scaledWidth;
            screenY = 0;
            drawHeight = visibleHeight;
        }

        directGraphics.drawPixels(scaledPixels, false, offset, scaledWidth,
                screenX, screenY, drawWidth, drawHeight, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    public void scale(int percent, int param1, int param2, int screenWidth, int screenHeight) {
        // Integer division truncates both sizes: width 160 at 121% gives 193.
        scaledWidth = width * percent / 100;
        scaledHeight = height * percent / 100;

        scaledPixels = null;
        System.gc();

        scaledPixels = new short[scaledWidth * scaledHeight];

        // Nearest-neighbour sampling from the source pixels
        for (int y = 0; y < scaledHeight; y++) {
            // Evaluated left to right, so the source row y*100/percent is found first and then
            // multiplied by width; since y < height*percent/100 that row stays below height, and
            // the column index likewise stays below width.
            int srcY = y * 100 / percent * width;
            int dstY = y * scaledWidth;
            for (int x = 0; x < scaledWidth; x++) {
                scaledPixels[dstY + x] = pixels[srcY + x * 100 / percent];
            }
        }
    }

    public void release() {
        scaledPixels = null;
        pixels = null;
        System.gc();
    }

    /**
     * A missing or unreadable resource gives null instead of an exception.
     */
    public Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }

    public void fillQuad(Graphics g, int x, int y, int width, int height, int r, int green, int b, int alpha) {
        directGraphics = DirectUtils.getDirectGraphics(g);

        // Packs alpha, red, green and blue into one ARGB int; alpha 128 gives a half-transparent
        // fill.
        int color = (alpha << 24) + (r << 16) + (green << 8) + b;

        // The four corners run top-left, top-right, bottom-right, bottom-left.
        int[] xPoints = new int[4];
        xPoints[3] = x;
        xPoints[1] = x + width;
        xPoints[0] = x;
        xPoints[2] = x + width;

        int[] yPoints = new int[4];
        yPoints[3] = y + height;
        yPoints[1] = y;
        yPoints[0] = y;
        yPoints[2] = y + height;

        directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, color);
    }
}
