/*
 * MIDlet entry point that keeps itself, the canvas and the display in static fields so the quiz
 * thread can reach them, and shows the canvas on start.
 */
package MK1;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyKana1 extends MIDlet {

     static Display display;
     public static MyKana1 mykana1;
     static MyKanaCanvas canvas;

    protected void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {

    }

    protected void startApp() {
        mykana1 = this;
        canvas = new MyKanaCanvas();
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
    }
}
