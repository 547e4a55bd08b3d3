/*
 * MIDlet entry point: each startApp call builds a new GameCanvas for this MIDlet and shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class JavaGame extends MIDlet {
    public GameCanvas canvas;

    public void startApp() {
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {}

    public void destroyApp(boolean conditional) {}
}
