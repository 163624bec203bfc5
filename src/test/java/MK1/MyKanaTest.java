/*
 * Runs MK1.MyKana1 in MicroEmulator without a screen, presses the keys MyKanaCanvas handles the
 * way the device sends them, and reads the shared fields, the frame buffer and the "stat" store.
 * The tests follow one session of the program, so they run in name order.
 */
package MK1;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyKanaTest {

  static final String[] START = {"--appclassloader", "system", "MK1.MyKana1"};

  @BeforeClass
  public static void start() throws Exception {
    File home = new File("target/test-home");
    deleteAll(home);
    home.mkdirs();
    System.setProperty("user.home", home.getAbsolutePath());
    Headless.main(START);
    waitFor(() -> BigThread.menuOpened == false && MyKanaCanvas.KanaImg != null
        && MyKana1.display.getCurrent() == MyKana1.canvas);
  }

  static void deleteAll(File f) {
    File[] in = f.listFiles();
    if (in != null) for (File c : in) deleteAll(c);
    f.delete();
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  static void key(int code) {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
  }

  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    MyKanaCanvas.FrameBuf.getImage().getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** Whether the frame buffer holds text drawn at x, y over white, as the program draws it. */
  static boolean shows(String text, Font font, int x, int y) {
    Image ref = Image.createImage(104, 80);
    Graphics g = ref.getGraphics();
    if (font != null) g.setFont(font);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    int w = Math.min(104 - x, g.getFont().stringWidth(text) + 2), h = Math.min(80 - y, g.getFont().getHeight());
    int[] want = new int[w * h], got = new int[w * h];
    ref.getRGB(want, 0, w, x, y, w, h);
    MyKanaCanvas.FrameBuf.getImage().getRGB(got, 0, w, x, y, w, h);
    for (int i = 0; i < w * h; i++) if ((want[i] & 0xFFFFFF) != (got[i] & 0xFFFFFF)) return false;
    return true;
  }

  static String name(int glyph) throws Exception {
    Field f = MyKanaCanvas.class.getDeclaredField("rus_kana_name");
    f.setAccessible(true);
    return ((String[]) f.get(null))[glyph];
  }

  static byte[][] store() throws Exception {
    RecordStore rs = RecordStore.openRecordStore("stat", false);
    byte[][] r = {rs.getRecord(1), rs.getRecord(2)};
    rs.closeRecordStore();
    return r;
  }

  @Test
  public void test01Start() throws Exception {
    assertTrue(MyKana1.display.getCurrent() instanceof MyKanaCanvas);
    byte[][] r = store();
    assertArrayEquals(new byte[184], r[0]);
    assertArrayEquals(new byte[] {0}, r[1]);
    assertFalse(MyKanaCanvas.useKatakana);
  }
}
