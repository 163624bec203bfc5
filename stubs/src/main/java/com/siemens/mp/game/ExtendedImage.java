/*
 * Stand-in for the Siemens phone API's ExtendedImage, which no registry serves: it wraps an Image
 * and, on the emulator, shows it through the current Canvas, whose paint copies the frame buffer.
 */
package com.siemens.mp.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class ExtendedImage {

  private final Image image;

  public ExtendedImage(Image image) {
    this.image = image;
  }

  public Image getImage() {
    return image;
  }

  /**
   * Fills the whole image: colour 0 is the white background, any other value black.
   */
  public void clear(byte color) {
    Graphics g = image.getGraphics();
    g.setColor(color == 0 ? 0xFFFFFF : 0x000000);
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
  }

  /**
   * Repaints the current Canvas at once, from whichever thread calls. The MIDlet's display is
   * looked up, never created here, so the MIDlet's own Display.getDisplay stays the only one; before
   * a Canvas is shown there is no screen to put it on.
   */
  public void blitToScreen(int x, int y) {
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    DisplayAccess display = access == null ? null : access.getDisplayAccess();
    Displayable current = display == null ? null : display.getCurrent();
    if (current instanceof Canvas) {
      ((Canvas) current).repaint();
      ((Canvas) current).serviceRepaints();
    }
  }
}
