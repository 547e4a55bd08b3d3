// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves: only what JavaGame calls,
// done on MicroEmulator's Graphics (its image for reading, java.awt.Graphics2D for see-through fills),
// clipped like the phone's, since MicroEmulator's drawRGB does not clip.
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.DisplayGraphics;
import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {

    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * The format argument is ignored and the pixels are always written as 4444 ARGB, unlike
     * Nokia's API, which writes in the format asked for.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        int[] argb = new int[width * height];
        ((DisplayGraphics) graphics).getImage().getRGB(argb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int c = argb[row * width + col];
                pixels[offset + row * scanlength + col] = (short) (((c >>> 16) & 0xF000) | ((c >>> 12) & 0x0F00)
                        | ((c >>> 8) & 0x00F0) | ((c >>> 4) & 0x000F));
            }
        }
    }

    /**
     * The manipulation and format arguments are ignored, so pixels are always read as 4444 ARGB
     * and drawn without flipping or rotating; Nokia's API applies both.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format) {
        int left = Math.max(x, graphics.getClipX());
        int top = Math.max(y, graphics.getClipY());
        int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
        int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
        if (right <= left || bottom <= top) return;
        int[] argb = new int[(right - left) * (bottom - top)];
        for (int row = top; row < bottom; row++) {
            for (int col = left; col < right; col++) {
                int p = pixels[offset + (row - y) * scanlength + col - x];
                argb[(row - top) * (right - left) + col - left] = ((p & 0xF000) << 12 | (p & 0x0F00) << 8
                        | (p & 0x00F0) << 4 | (p & 0x000F)) * 0x11;
            }
        }
        graphics.drawRGB(argb, 0, right - left, left, top, right - left, bottom - top, transparency);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int[] xs = new int[nPoints];
        int[] ys = new int[nPoints];
        System.arraycopy(xPoints, xOffset, xs, 0, nPoints);
        System.arraycopy(yPoints, yOffset, ys, 0, nPoints);
        Graphics2D g = ((J2SEDisplayGraphics) graphics).getGraphics();
        g.setColor(new Color(argbColor, true));
        g.fillPolygon(xs, ys, nPoints);
    }
}
