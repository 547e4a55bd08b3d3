/*
 * Drives a GameScreen on a full-screen canvas: the constructor gives the screen the display size
 * and starts a thread that updates, acts and paints every 50 ms until the screen is inactive or
 * exit is confirmed, then ends the MIDlet. Key events only set flags on the screen, which that
 * loop reads on its own thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    public JavaGame midlet;
    public GameScreen screen;

    public GameCanvas(JavaGame midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screen = new GameScreen();
        screen.screenWidth = getWidth();
        screen.screenHeight = getHeight();
        new Thread(this).start();
    }

    public void run() {
        while (screen.active && !screen.exitConfirmed) {
            screen.update(0);
            screen.handleAction(0);
            repaint();
            // Blocks until paint has run, so each frame is drawn before the sleep.
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        midlet.notifyDestroyed();
    }

    public void paint(Graphics g) {
        screen.paint(g);
    }

    protected void keyPressed(int keyCode) {
        setKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    /**
     * While the menu is out, left and right set one-shot step flags on press only, so one press
     * moves the highlight once; while the menu is hidden, they track the held state for paging.
     */
    public void setKey(int keyCode, boolean down) {
        PixelCanvas keys = GameScreen.pixelCanvas;
        if (keyCode == keys.keySoftRight && down) screen.backPressed = true;
        if (keyCode == keys.keySoftLeft) {
            if (down) screen.actionPressed = true;
            screen.leftSoftHeld = down;
        }
        if (keyCode == keys.keyFire) {
            if (down) screen.actionPressed = true;
            screen.fireHeld = down;
        }
        if (keyCode == keys.keyLeft) {
            if (screen.menuOut) {
                if (down) screen.stepDown = true;
            } else {
                screen.movePrev = down;
            }
        }
        if (keyCode == keys.keyRight) {
            if (screen.menuOut) {
                if (down) screen.stepUp = true;
            } else {
                screen.moveNext = down;
            }
        }
        if (keyCode == keys.keyUp) screen.upHeld = down;
        if (keyCode == keys.keyDown) screen.downHeld = down;
    }
}
