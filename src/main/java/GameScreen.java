/*
 * Runs a picture viewer that steps through resources named "/0" to "/" + maxFrame, with a toolbar
 * that slides in from the left, zoom, panning, a timed slideshow and an exit popup. Key flags set
 * from outside are read by update and handleAction for navigation, and by paint, drawMenu and
 * drawPopup while drawing. paint reloads the picture into the shared static PixelCanvas whenever
 * frame changes, advances the slide and slideshow animations, then draws picture, toolbar and
 * popup in that order. state 0 is normal viewing and state 1 shows the popup; update and
 * handleAction act only in state 0.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen {
    public int frame = 0;
    /**
     * Starts at -1 so the first paint differs from frame and loads picture 0 again, using whatever
     * screen size is set by then.
     */
    public int lastFrame = -1;
    /**
     * Highest picture number; every frame change wraps past it to 0 and below 0 back to it, so 13
     * pictures cycle.
     */
    public int maxFrame = 12;
    /**
     * Slideshow countdown in paints; -1 means stopped, and on reaching 0 paint advances frame and
     * restarts it at frameDelay.
     */
    public int frameTimer = -1;
    public int frameDelay = 40;
    /**
     * Zoom chosen by the toolbar, clamped to 100..200; appliedZoom is the last value actually
     * rescaled, so holding the button rescales only when the value changes.
     */
    public int zoomPercent = 100;
    public int appliedZoom = 100;
    /**
     * Screen position of the scaled picture's top-left; centred after load or zoom, and kept
     * between screenWidth - scaledWidth and 0 when the picture is wider than the screen.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Pan velocity: paint adds 8 per held direction and drawPicture halves it each frame, so a
     * held key settles at 7 pixels per paint (-8, -12, -14, -15 halve to -4, -6, -7, -7) and on
     * release it decays -3, -1, 0.
     */
    public int dragX = 0;
    public int dragY = 0;
    public int hideTimer = 20;
    /**
     * Selected toolbar cell, 0 to 5, wrapping at both ends.
     */
    public int stepIndex = 1;

    public boolean active;
    public boolean exitConfirmed;
    public String currentPath = "";
    public static PixelCanvas pixelCanvas = new PixelCanvas();

    public Font font;
    public int screenWidth;
    public int screenHeight;
    public int spareInt;
    public long startTime;
    public int counter;
    /**
     * True while the toolbar is shown or sliding; it turns false only once a closing slide reaches
     * -96.
     */
    public boolean menuOut = true;
    public boolean panning = false;
    /**
     * Toolbar x position, from -96 hidden to 0 fully open; slideSpeed doubles every paint, so the
     * slide accelerates.
     */
    public int slideX = 0;
    public int slideSpeed = 0;
    public int state = 0;

    /**
     * Pressed flags are cleared by the code that acts on them, while Held flags are only read
     * here, apart from leftSoftHeld in drawPopup.
     */
    public boolean moveNext;
    public boolean movePrev;
    public boolean downHeld;
    public boolean upHeld;
    public boolean fireHeld;
    public boolean leftSoftHeld;
    public boolean backPressed;
    public boolean stepUp;
    public boolean stepDown;
    public boolean num0Pressed;
    public boolean num1Pressed;
    public boolean num2Pressed;
    public boolean actionPressed;
    public boolean num3Pressed;
    public boolean num4Pressed;
    public boolean num5Pressed;
    public boolean num6Pressed;
    public boolean num7Pressed;
    public boolean num8Pressed;
    public boolean num9Pressed;
    public boolean starPressed;
    public boolean poundPressed;
    public boolean leftSoftPressed;
    public boolean rightSoftPressed;
    public boolean num0Held;
    public boolean num1Held;
    public boolean num2Held;
    public boolean num3Held;
    public boolean num4Held;
    public boolean num5Held;
    public boolean num6Held;
    public boolean num7Held;
    public boolean num8Held;
    public boolean num9Held;

    /**
     * Popup half-width in pixels, 0 to 32, with popupSpeed doubling each paint like the toolbar
     * slide.
     */
    public int popupSize = 0;
    public int popupSpeed = 0;

    public Image currentImage;
    public Image imageAc;
    public Image imageX;
    public Image imageT;

    /**
     * Loads the three interface images before the first picture; the toolbar image is used as
     * 16-pixel cells, with a second row drawn for the selected cell.
     */
    public GameScreen() {
        active = true;

        imageAc = pixelCanvas.loadImage("/ac");
        imageX = pixelCanvas.loadImage("/x");
        imageT = pixelCanvas.loadImage("/t");

        loadPicture("/0");
    }

    /**
     * Next and previous step pictures only while the toolbar is hidden and not panning, and they
     * stop the slideshow.
     */
    public void update(int m) {
        if (state == 0) {
            if ((moveNext || movePrev) && !menuOut && !panning) {
                if (moveNext) frame++;
                if (movePrev) frame--;
                frameTimer = -1;
                if (frame > maxFrame) frame = 0;
                if (frame < 0) frame = maxFrame;
                moveNext = false;
                movePrev = false;
            }
            // The two back checks must stay in this order: the first clears backPressed, so one
            // press with the toolbar out only starts closing it instead of also opening the exit
            // popup.
            if (backPressed && menuOut) {
                backPressed = false;
                slideSpeed = -1;
            }
            if (backPressed && !menuOut) {
                backPressed = false;
                popupSize = 0;
                popupSpeed = 1;
                state = 1;
            }
        }
    }

    /**
     * Action while the toolbar is hidden starts it sliding in from -96 and stops the slideshow and
     * panning; the press is consumed here, so drawMenu does not also act on it.
     */
    public void handleAction(int x) {
        if (actionPressed && !menuOut && state == 0) {
            actionPressed = false;
            slideSpeed = 1;
            menuOut = true;
            frameTimer = -1;
            panning = false;
        }
    }

    public void paint(Graphics g) {
        pixelCanvas.bindGraphics(g);
        if (frame != lastFrame) {
            lastFrame = frame;
            loadPicture("/" + frame);
        }

        // While panning, the next/previous flags act as left/right, since update ignores them in
        // this mode and leaves them set until action reopens the toolbar.
        if (panning) {
            if (moveNext) dragX -= 8;
            if (movePrev) dragX += 8;
            if (upHeld) dragY += 8;
            if (downHeld) dragY -= 8;
        }

        // Opening from -96 at speed 1 goes -95, -93, -89, -81, -65, -33, 31 and is clamped to 0 on
        // the seventh paint; closing from 0 reaches -127 and is clamped to -96.
        slideX += slideSpeed;
        slideSpeed *= 2;

        // At 0 the next picture is selected and the countdown restarts, so with frameDelay 40 the
        // slideshow advances every 40 paints; the new picture loads on the following paint.
        if (frameTimer > 0) frameTimer--;
        if (frameTimer == 0) {
            frame++;
            frameTimer = frameDelay;
            if (frame > maxFrame) frame = 0;
            if (frame < 0) frame = maxFrame;
        }

        // Only a finished closing slide hides the toolbar; a finished opening leaves menuOut as
        // handleAction set it.
        if (slideX < -96 && slideSpeed < 0) {
            slideX = -96;
            slideSpeed = 0;
            menuOut = false;
        } else if (slideX >= 0 && slideSpeed > 0) {
            slideX = 0;
            slideSpeed = 0;
        }

        drawPicture(g);
        if (menuOut) {
            drawButtons(g, true, true);
            drawMenu(g);
        }
        if (state == 1) {
            drawPopup(g);
        }
        System.gc();
    }

    /**
     * Frees the old picture's buffers before loading so two pictures are not held at once, then
     * decodes, scales at 100% and centres; zoom resets to 100 for every picture.
     */
    public void loadPicture(String path) {
        zoomPercent = 100;
        appliedZoom = 100;
        currentImage = null;
        System.gc();
        pixelCanvas.release();
        currentImage = pixelCanvas.loadImage(path);
        pixelCanvas.loadPixels(currentImage, screenWidth, screenHeight);
        pixelCanvas.scale(100, 0, 0, screenWidth, screenHeight);
        offsetX = screenWidth / 2 - pixelCanvas.scaledWidth / 2;
        offsetY = screenHeight / 2 - pixelCanvas.scaledHeight / 2;
        // The decoded image is dropped once its pixels are copied; only the PixelCanvas buffers
        // are kept.
        currentImage = null;
    }

    public void drawPicture(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255, 255, 255);

        int width = pixelCanvas.scaledWidth;
        int height = pixelCanvas.scaledHeight;

        if (hideTimer <= 0)
            g.fillRect(screenWidth / 2 - width / 2 - 1, screenHeight / 2 - height / 2 - 1, width + 2, height + 2);

        // Halving happens before offsets are applied, so the velocity added in paint takes effect
        // at half strength.
        dragX /= 2;
        dragY /= 2;

        // Panning applies only on an axis where the picture is larger than the screen; width 300
        // on a 240 screen keeps offsetX between -60 and 0, so no background shows at either edge.
        // Smaller pictures keep their centred offset.
        if (width > screenWidth) {
            offsetX += dragX;
            if (offsetX > 0) offsetX = 0;
            if (offsetX < -width + screenWidth) offsetX = -width + screenWidth;
        }

        if (height > screenHeight) {
            offsetY += dragY;
            if (offsetY > 0) offsetY = 0;
            if (offsetY < -height + screenHeight) offsetY = -height + screenHeight;
        }

        pixelCanvas.drawPixels(g, offsetX, offsetY, screenWidth, screenHeight);
    }

    public void drawButtons(Graphics g, boolean drawLeft, boolean drawRight) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (drawLeft)
            g.drawImage(imageAc, 1, screenHeight - imageAc.getHeight() - 1, 0);
        if (drawRight)
            g.drawImage(imageX, screenWidth - imageAc.getHeight() - 1, screenHeight - imageAc.getWidth() - 1, 0);
    }

    /**
     * Clip width slideX + 112 limits the toolbar to its visible part while sliding; selection,
     * zoom and actions respond only when fully open at slideX 0.
     */
    public void drawMenu(Graphics g) {
        g.setClip(0, 0, slideX + 112, 16);
        g.drawImage(imageT, slideX, 0, 0);

        if (slideX == 0) {
            if (stepUp) stepIndex++;
            if (stepDown) stepIndex--;
            stepUp = false;
            stepDown = false;

            if (stepIndex > 5) {
                stepIndex = 0;
            } else if (stepIndex < 0) {
                stepIndex = 5;
            }

            // Cells 3 and 4 zoom by 10% of the current value each paint while fire or left soft is
            // held: from 100 it goes 110, 121, 133, 146, 160, 176, 193, then 212 clamped to 200.
            // The zoomed and fitToScreen flags jump straight to the limit.
            if ((stepIndex == 3 || stepIndex == 4) && (leftSoftHeld || fireHeld)) {
                if (stepIndex == 3) {
                    zoomPercent += zoomPercent / 10;
                    if (pixelCanvas.zoomed || pixelCanvas.fitToScreen) {
                        zoomPercent = 200;
                    }
                }
                if (stepIndex == 4) {
                    zoomPercent -= zoomPercent / 10;
                    if (pixelCanvas.zoomed || pixelCanvas.fitToScreen) {
                        zoomPercent = 100;
                    }
                }
                if (zoomPercent > 200) zoomPercent = 200;
                if (zoomPercent < 100) zoomPercent = 100;
                // Rescaling allocates a new buffer, so it runs only when the value changed; the
                // picture is recentred every time.
                if (appliedZoom != zoomPercent) {
                    appliedZoom = zoomPercent;
                    pixelCanvas.scale(zoomPercent, 0, 0, screenWidth, screenHeight);
                }
                offsetX = screenWidth / 2 - pixelCanvas.scaledWidth / 2;
                offsetY = screenHeight / 2 - pixelCanvas.scaledHeight / 2;
            }

            // Cell 0 goes to the previous picture, 1 starts the slideshow and closes the toolbar,
            // 2 goes to the next, 5 enters panning and closes the toolbar; the wrap below turns 0
            // - 1 into maxFrame.
            if (actionPressed) {
                actionPressed = false;

                if (stepIndex == 0) frame--;
                if (stepIndex == 1) {
                    slideSpeed = -1;
                    frameTimer = frameDelay;
                }
                if (stepIndex == 2) frame++;

                if (stepIndex == 5) {
                    panning = true;
                    slideSpeed = -1;
                }

                if (frame > maxFrame) frame = 0;
                if (frame < 0) frame = maxFrame;
            }

            g.setClip(stepIndex * 16, 0, 16, 16);
            g.drawImage(imageT, slideX, -16, 0);
        }
    }

    /**
     * While state is 1 the popup grows 1, 3, 7, 15, 31, then 63 clamped to 32, giving a 64 by 48
     * dimmed box; shrinking from 32 goes 31, 29, 25, 17, 1, -31 and at 0 returns to state 0.
     */
    public void drawPopup(Graphics g) {
        int width = popupSize;
        int height = popupSize * 3 / 4;

        g.setClip(0, 0, screenWidth, screenHeight);
        // Black with alpha 128 half-dims the picture behind the box.
        pixelCanvas.fillQuad(g, screenWidth / 2 - width, screenHeight / 2 - height, width * 2, height * 2, 0, 0, 0, 128);

        g.setColor(255, 255, 255);
        g.drawRect(screenWidth / 2 - width, screenHeight / 2 - height, width * 2, height * 2);

        g.setClip(0, 0, screenWidth, screenHeight);

        // The icon and soft-key buttons appear only once the popup is fully open.
        if (popupSize == 32) {
            g.setClip(screenWidth / 2 - 8, screenHeight / 2 - 8, 16, 16);
            g.drawImage(imageT, screenWidth / 2 - 8 - 96, screenHeight / 2 - 8 - 16, 0);
            drawButtons(g, true, true);
        }

        popupSize += popupSpeed;
        popupSpeed *= 2;

        if (popupSize >= 32) {
            popupSize = 32;
            popupSpeed = 0;
        }
        if (popupSize <= 0) {
            popupSize = 0;
            popupSpeed = 0;
            state = 0;
        }

        // Holding fire or left soft confirms exit and is checked before back, so both together
        // confirm; back alone starts the shrink.
        if (leftSoftHeld || fireHeld) {
            exitConfirmed = true;
        } else if (backPressed) {
            backPressed = false;
            leftSoftHeld = false;
            popupSpeed = -1;
        }
    }
}
