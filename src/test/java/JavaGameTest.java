/*
 * Starts the JavaGame MIDlet in headless MicroEmulator and drives it by calling the canvas key
 * handlers directly, then polls screen fields with waitFor until they reach the expected values.
 * Each test begins with picture 0 shown at 100 percent and centred. Teardown clears active so the
 * game loop ends and the MIDlet is destroyed before the next test starts. The press, hold and
 * select helpers each wait on the screen, so successive key events are not merged within one loop
 * pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class JavaGameTest {
    /**
     * These codes go straight to setKey, so they must equal the codes held by
     * GameScreen.pixelCanvas for the emulated device.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * The expected 4444 ARGB value of the first pixel of each of the 13 pictures, indexed by frame
     * number 0 to 12.
     */
    static final int[] COLOURS = {0xFF00, 0xF0A0, 0xF00F, 0xFFF0, 0xF0FF, 0xFF0F, 0xF840, 0xF888, 0xF048, 0xF804,
            0xF480, 0xFF84, 0xF333};

    JavaGame game;
    GameCanvas canvas;
    GameScreen screen;

    @Before
    public void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "JavaGame"});
        // The canvas is set after the MIDlet starts, so the test waits for both the MIDlet and its
        // canvas.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof JavaGame
                && ((JavaGame) MIDletBridge.getCurrentMIDlet()).canvas != null);
        game = (JavaGame) MIDletBridge.getCurrentMIDlet();
        canvas = game.canvas;
        screen = canvas.screen;
        showing(0);
    }

    @After
    public void stop() throws Exception {
        // Ending the loop makes run call notifyDestroyed; waiting for the current MIDlet to change
        // keeps the next start from finding this one.
        screen.active = false;
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms and fails the test with "timed out" after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /**
     * A press followed at once by a release only suits keys that set flags on press (action, menu
     * steps, back); a held flag could be cleared before the loop sees it.
     */
    void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /**
     * Keeps the key down until the condition holds, for moves that repeat while a key is held.
     */
    void hold(int key, Callable<Boolean> until) throws Exception {
        canvas.keyPressed(key);
        waitFor(until);
        canvas.keyReleased(key);
    }

    /**
     * Steps right one position at a time and waits for each move, wrapping from 5 to 0; from 1 to
     * 4, for example, this takes three presses.
     */
    void select(int command) throws Exception {
        while (screen.stepIndex != command) {
            int step = screen.stepIndex;
            press(RIGHT);
            waitFor(() -> screen.stepIndex != step);
        }
    }

    void hideMenu() throws Exception {
        press(SOFT_RIGHT);
        waitFor(() -> !screen.menuOut);
    }

    void showing(int frame) throws Exception {
        waitFor(() -> {
            short[] pixels = GameScreen.pixelCanvas.scaledPixels;
            // The mask undoes sign extension of the short: 0xFF00 stored as a short is negative,
            // and masking gives 0xFF00 back. A 160 by 200 picture has 32000 pixels.
            return screen.lastFrame == frame && screen.zoomPercent == 100 && pixels != null
                    && pixels.length == 160 * 200 && (pixels[0] & 0xFFFF) == COLOURS[frame] && centred();
        });
    }

    boolean centred() {
        // At 100 percent on the 176 by 220 screen, the offsets are 88 - 80 = 8 and 110 - 100 = 10;
        // at 200 percent the x offset is 88 - 160 = -72.
        return screen.offsetX == screen.screenWidth / 2 - GameScreen.pixelCanvas.scaledWidth / 2
                && screen.offsetY == screen.screenHeight / 2 - GameScreen.pixelCanvas.scaledHeight / 2;
    }

    @Test
    public void startsFullScreenOnPictureZeroCentredWithTheMenuOut() {
        assertSame(canvas, Display.getDisplay(game).getCurrent());
        assertEquals(176, screen.screenWidth);
        assertEquals(220, screen.screenHeight);
        assertTrue(screen.menuOut);
        assertEquals(0, screen.slideX);
        assertEquals(1, screen.stepIndex);
    }

    @Test
    public void leftAndRightMoveTheHighlightAndWrap() throws Exception {
        press(LEFT);
        waitFor(() -> screen.stepIndex == 0);
        press(LEFT);
        waitFor(() -> screen.stepIndex == 5);
        press(RIGHT);
        waitFor(() -> screen.stepIndex == 0);
    }

    @Test
    public void previousAndNextCommandsPageAndWrapAtAHundredPercentCentred() throws Exception {
        select(3);
        // After zooming in, paging back from picture 0 wraps to 12 and must show it again at 100
        // percent and centred.
        hold(FIRE, () -> screen.zoomPercent > 100);
        select(4);
        select(0);
        press(FIRE);
        showing(12);
        select(2);
        // The left soft key also sets actionPressed, so it runs the highlighted command just as
        // fire does.
        press(SOFT_LEFT);
        showing(0);
        press(FIRE);
        showing(1);
    }

    @Test
    public void slideshowShowsTheNextPictureUntilTheMenuIsShown() throws Exception {
        press(FIRE);
        waitFor(() -> !screen.menuOut);
        long shown = System.currentTimeMillis();
        waitFor(() -> screen.frame == 1);
        // At least a second passes before the slideshow moves on.
        assertTrue(System.currentTimeMillis() - shown > 1000);
        waitFor(() -> screen.frame == 2);
        press(FIRE);
        waitFor(() -> screen.menuOut && screen.slideX == 0);
        assertEquals(-1, screen.frameTimer);
    }

    @Test
    public void zoomStaysBetweenAHundredAndTwoHundredPercentCentred() throws Exception {
        select(3);
        hold(FIRE, () -> screen.zoomPercent == 200);
        waitFor(() -> GameScreen.pixelCanvas.scaledWidth == 320 && centred());
        select(4);
        hold(SOFT_LEFT, () -> screen.zoomPercent == 100);
        waitFor(() -> GameScreen.pixelCanvas.scaledWidth == 160 && centred());
    }

    @Test
    public void panScrollsAZoomedPictureWithinItsEdges() throws Exception {
        select(3);
        hold(FIRE, () -> screen.zoomPercent == 200);
        select(5);
        press(FIRE);
        waitFor(() -> !screen.menuOut);
        // At 200 percent the picture is 320 by 400, so panning stops at 176 - 320 = -144 and 220 -
        // 400 = -180 at one edge and at 0 at the other.
        hold(RIGHT, () -> screen.offsetX == 176 - 320);
        hold(DOWN, () -> screen.offsetY == 220 - 400);
        hold(LEFT, () -> screen.offsetX == 0);
        hold(UP, () -> screen.offsetY == 0);
        assertEquals(0, screen.frame);
        press(FIRE);
        waitFor(() -> screen.menuOut && screen.slideX == 0);
        assertFalse(screen.panning);
        // With the menu back out and panning off, right moves the highlight from 5 to 0 and does
        // not scroll.
        press(RIGHT);
        waitFor(() -> screen.stepIndex == 0);
        assertEquals(0, screen.offsetX);
    }

    @Test
    public void rightSoftKeyHidesTheMenuAndLeftSoftKeyShowsIt() throws Exception {
        hideMenu();
        // Hidden, the menu sits 96 pixels off to the left.
        assertEquals(-96, screen.slideX);
        press(SOFT_LEFT);
        waitFor(() -> screen.menuOut && screen.slideX == 0);
        assertEquals(1, screen.stepIndex);
    }

    @Test
    public void leftAndRightPageWithTheMenuHiddenAndStopASlideshow() throws Exception {
        hideMenu();
        hold(LEFT, () -> screen.frame == 12);
        hold(RIGHT, () -> screen.frame == 0);
        hold(RIGHT, () -> screen.frame == 1);
        press(SOFT_LEFT);
        waitFor(() -> screen.menuOut && screen.slideX == 0);
        press(FIRE);
        waitFor(() -> !screen.menuOut && screen.frameTimer > 0);
        // Paging by hand stops the slideshow, which shows as a frameTimer of -1.
        hold(RIGHT, () -> screen.frame == 2 && screen.frameTimer == -1);
    }

    @Test
    public void exitPopupClosesWithTheRightSoftKeyAndConfirmEndsTheMidlet() throws Exception {
        hideMenu();
        press(SOFT_RIGHT);
        // With the menu hidden, the right soft key opens the exit popup (state 1), which grows to
        // size 32; a second press closes it.
        waitFor(() -> screen.state == 1 && screen.popupSize == 32);
        press(SOFT_RIGHT);
        waitFor(() -> screen.state == 0);
        assertFalse(screen.exitConfirmed);
        press(SOFT_RIGHT);
        waitFor(() -> screen.state == 1);
        hold(FIRE, () -> screen.exitConfirmed);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
