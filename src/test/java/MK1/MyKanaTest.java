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

  /**
   * Arguments for the headless emulator: a file-backed record store and the system class loader,
   * so the MIDlet's static fields are the same ones the tests read and write directly.
   */
  static final String[] START = {"--rms", "file", "--appclassloader", "system", "MK1.MyKana1"};

  @BeforeClass
  public static void start() throws Exception {
    // Deletes and recreates the home directory before pointing user.home at it, so whatever the
    // emulator keeps there starts empty; test01 relies on this to find an all-zero "stat" store.
    File home = new File("target/test-home");
    deleteAll(home);
    home.mkdirs();
    System.setProperty("user.home", home.getAbsolutePath());
    Headless.main(START);
    // Start-up counts as done only once the menu is closed, the glyph image is loaded and the
    // canvas is the current screen.
    waitFor(() -> BigThread.menuOpened == false && MyKanaCanvas.KanaImg != null
        && MyKana1.display.getCurrent() == MyKana1.canvas);
  }

  /**
   * Deletes children before their directory so the directory is empty when it is removed;
   * listFiles gives null for a plain file or a missing path, which ends the recursion.
   */
  static void deleteAll(File f) {
    File[] in = f.listFiles();
    if (in != null) for (File c : in) deleteAll(c);
    f.delete();
  }

  /**
   * Polls every 20 ms and fails with "timed out" after 5 seconds.
   */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /**
   * Sends the key through the emulator's display, as the device would, then sleeps 100 ms so the
   * program's own thread can react before the test checks anything.
   */
  static void key(int code) throws InterruptedException {
    MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    Thread.sleep(100);
  }

  /**
   * Masks off alpha, so black reads as 0 and white as 0xFFFFFF.
   */
  static int pixel(int x, int y) {
    int[] rgb = new int[1];
    MyKanaCanvas.FrameBuf.getImage().getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xFFFFFF;
  }

  /** Whether every pixel of text, drawn at x, y in the given font as the program draws it, is black in the frame buffer. */
  static boolean shows(String text, Font font, int x, int y) {
    // The reference is a fresh mutable image, which MIDP fills with white. Only its black pixels
    // are checked, so other black pixels in the frame buffer never fail the match. A null font
    // leaves the default font, as the program uses.
    Image ref = Image.createImage(104, 80);
    Graphics g = ref.getGraphics();
    if (font != null) g.setFont(font);
    g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    int[] want = new int[104 * 80], got = new int[104 * 80];
    ref.getRGB(want, 0, 104, 0, 0, 104, 80);
    MyKanaCanvas.FrameBuf.getImage().getRGB(got, 0, 104, 0, 0, 104, 80);
    for (int i = 0; i < want.length; i++) if ((want[i] & 0xFFFFFF) == 0 && (got[i] & 0xFFFFFF) != 0) return false;
    return true;
  }

  static String name(int glyph) throws Exception {
    Field f = MyKanaCanvas.class.getDeclaredField("rus_kana_name");
    f.setAccessible(true);
    return ((String[]) f.get(null))[glyph];
  }

  /**
   * Record 1 holds four runs of 46 counters; test10 shows the offsets 0, 46, 92 and 138 for
   * wasShown_k, wasGuessed_k, wasShown_h and wasGuessed_h. Record 2 holds the alphabet flag.
   */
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

  static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  static final Font PERCENT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /** Waits for the next round to be drawn and returns the row holding the right answer. */
  static int round() throws Exception {
    waitFor(() -> !MyKanaCanvas.stopAndCheck && !BigThread.menuOpened);
    Thread.sleep(400);
    // test02 checks that exactly one of the five rows holds the current glyph.
    for (int i = 0; i < 5; i++) if (MyKanaCanvas.var[i] == MyKanaCanvas.cur_kana_glyph) return i;
    throw new AssertionError("no right row");
  }

  static void answer(int row) throws InterruptedException {
    // Sets the selection directly instead of moving the cursor, then confirms with key -62.
    MyKanaCanvas.var_selected = row;
    key(-62);
  }

  /** Opens the menu, moves down to the item and chooses it with the given confirm key. */
  static void menu(int item, int confirm) throws Exception {
    key(-4);
    waitFor(() -> BigThread.menuOpened);
    // Each -60 moves one item down; the confirm key varies because the tests use -4, KEY_NUM3 and
    // -6.
    for (int i = 0; i < item; i++) key(-60);
    Thread.sleep(200);
    key(confirm);
  }

  @Test
  public void test02Question() throws Exception {
    round();
    // Checks 500 fresh questions: five distinct glyphs, each in 0..45, and exactly one of them
    // right.
    for (int n = 0; n < 500; n++) {
      MyKana1.canvas.nextKana();
      int right = 0;
      for (int i = 0; i < 5; i++) {
        assertTrue(MyKanaCanvas.var[i] >= 0 && MyKanaCanvas.var[i] <= 45);
        if (MyKanaCanvas.var[i] == MyKanaCanvas.cur_kana_glyph) right++;
        for (int j = 0; j < i; j++) assertNotEquals(MyKanaCanvas.var[i], MyKanaCanvas.var[j]);
      }
      assertEquals(1, right);
    }
    int g = MyKanaCanvas.cur_kana_glyph;
    // Guessed and shown pairs with the expected text: 1/20 gives 5%, 7/9 (77.7) is cut to 77%, and
    // 5/5 gives 100%. The expected leading spaces differ per case.
    int[][] cases = {{1, 20}, {7, 9}, {5, 5}};
    String[] want = {"  5%", " 77%", " 100%"};
    for (int c = 0; c < 3; c++) {
      MyKanaCanvas.wasGuessed_h[g] = cases[c][0];
      MyKanaCanvas.wasShown_h[g] = cases[c][1];
      MyKanaCanvas.drawKanaAndVariants();
      assertTrue(want[c], shows(want[c], PERCENT, 35, 70));
      for (int i = 0; i < 5; i++) assertTrue(shows(name(MyKanaCanvas.var[i]), SMALL, 3, i * 15));
    }
    // Clears the forced counters so later tests start from real counts.
    MyKanaCanvas.wasGuessed_h[g] = MyKanaCanvas.wasShown_h[g] = 0;
  }

  @Test
  public void test03Cursor() throws Exception {
    MyKanaCanvas.var_selected = 0;
    // Traced from row 0: -59 wraps to 4, -60 wraps back to 0, KEY_NUM4 gives 1, -14 gives 2,
    // KEY_NUM1 gives 1 and -13 gives 0.
    int[] keys = {-59, -60, Canvas.KEY_NUM4, -14, Canvas.KEY_NUM1, -13};
    int[] rows = {4, 0, 1, 2, 1, 0};
    for (int i = 0; i < keys.length; i++) {
      key(keys[i]);
      assertEquals(rows[i], MyKanaCanvas.var_selected);
    }
    Thread.sleep(700);
    assertEquals(0, pixel(21, 5));
  }

  @Test
  public void test04Answer() throws Exception {
    int row = round(), g = MyKanaCanvas.cur_kana_glyph;
    int shown = MyKanaCanvas.wasShown_h[g], guessed = MyKanaCanvas.wasGuessed_h[g];
    answer(row);
    // A right answer raises both counters by one, a wrong one only wasShown_h.
    waitFor(() -> MyKanaCanvas.wasGuessed_h[g] == guessed + 1);
    assertEquals(shown + 1, MyKanaCanvas.wasShown_h[g]);
    assertTrue(shows("Правильный", null, 17, 20));

    row = round();
    int g2 = MyKanaCanvas.cur_kana_glyph, shown2 = MyKanaCanvas.wasShown_h[g2], guessed2 = MyKanaCanvas.wasGuessed_h[g2];
    // Adding 3 mod 5 never lands on the right row; for example, row 4 becomes 2.
    answer((row + 3) % 5);
    waitFor(() -> MyKanaCanvas.wasShown_h[g2] == shown2 + 1);
    assertEquals(guessed2, MyKanaCanvas.wasGuessed_h[g2]);
    assertTrue(shows("Неправильный", null, 12, 20));

    row = round();
    int g3 = MyKanaCanvas.cur_kana_glyph;
    // At 255 a right answer leaves both counters unchanged, which keeps them within the unsigned
    // byte each one is saved as.
    MyKanaCanvas.wasShown_h[g3] = MyKanaCanvas.wasGuessed_h[g3] = 255;
    answer(row);
    waitFor(() -> shows("Правильный", null, 17, 20));
    Thread.sleep(100);
    assertEquals(255, MyKanaCanvas.wasShown_h[g3]);
    assertEquals(255, MyKanaCanvas.wasGuessed_h[g3]);
    MyKanaCanvas.wasShown_h[g3] = MyKanaCanvas.wasGuessed_h[g3] = 0;
  }

  @Test
  public void test05Menu() throws Exception {
    round();
    key(-4);
    // The menu highlight is black at the top (y 10). -59 from item 0 wraps to item 4, and the
    // highlight moves to y 70. -60 wraps back to 0, and -12 closes the menu.
    waitFor(() -> BigThread.menuOpened && pixel(50, 10) == 0);
    key(-59);
    assertEquals(4, BigThread.menuitem);
    waitFor(() -> pixel(50, 70) == 0 && pixel(50, 10) == 0xFFFFFF);
    key(-60);
    assertEquals(0, BigThread.menuitem);
    key(-12);
    waitFor(() -> !BigThread.menuOpened && pixel(50, 10) != 0);
  }

  @Test
  public void test06Alphabet() throws Exception {
    round();
    menu(1, -4);
    // In katakana mode the answer is counted in wasShown_k, and the hiragana count for the same
    // glyph stays unchanged.
    waitFor(() -> MyKanaCanvas.useKatakana && !BigThread.menuOpened);
    int row = round(), g = MyKanaCanvas.cur_kana_glyph, shown = MyKanaCanvas.wasShown_k[g];
    int hira = MyKanaCanvas.wasShown_h[g];
    answer(row);
    waitFor(() -> MyKanaCanvas.wasShown_k[g] == shown + 1);
    assertEquals(hira, MyKanaCanvas.wasShown_h[g]);
    round();
    menu(0, -4);
    waitFor(() -> !MyKanaCanvas.useKatakana && !BigThread.menuOpened);
  }

  @Test
  public void test07Stats() throws Exception {
    round();
    // Shown and guessed pairs giving 90, 89, 60, 59, 30 and 29 percent, with the other 40 glyphs
    // never shown. The expected counts of 1, 2 and 2 put 90% alone in the first line, 89% and 60%
    // in the second, 59% and 30% in the third, and 29% in none of them.
    int[][] bands = {{10, 9}, {100, 89}, {10, 6}, {100, 59}, {10, 3}, {100, 29}};
    for (int i = 0; i < 46; i++) MyKanaCanvas.wasShown_h[i] = MyKanaCanvas.wasGuessed_h[i] = 0;
    for (int i = 0; i < bands.length; i++) {
      MyKanaCanvas.wasShown_h[i] = bands[i][0];
      MyKanaCanvas.wasGuessed_h[i] = bands[i][1];
    }
    menu(2, Canvas.KEY_NUM3);
    waitFor(() -> BigThread.doNotPaint && shows("Не показ.    :40", null, 7, 63));
    assertTrue(shows("Отл. запом. :1", null, 7, 12));
    assertTrue(shows("Хор. запом. :2", null, 7, 29));
    assertTrue(shows("Удв. запом. :2", null, 7, 46));
    key(-12);
    waitFor(() -> !BigThread.doNotPaint && !BigThread.menuOpened);
  }

  @Test
  public void test08Help() throws Exception {
    round();
    menu(3, -4);
    // Help opens on page 1. -62 keeps it open, -60 turns to page 2, KEY_NUM1 goes back, and -12
    // leaves.
    waitFor(() -> BigThread.doNotPaint && BigThread.infopage == 1);
    key(-62);
    assertTrue(BigThread.menuOpened);
    key(-60);
    assertEquals(2, BigThread.infopage);
    key(Canvas.KEY_NUM1);
    assertEquals(1, BigThread.infopage);
    key(-12);
    waitFor(() -> !BigThread.doNotPaint && !BigThread.menuOpened);
  }

  @Test
  public void test09About() throws Exception {
    round();
    menu(4, -6);
    waitFor(() -> BigThread.doNotPaint && BigThread.menuitem == 4);
    // -4 does not leave this screen; only -12 does.
    key(-4);
    assertTrue(BigThread.doNotPaint);
    key(-12);
    waitFor(() -> !BigThread.doNotPaint && !BigThread.menuOpened);
  }

  /**
   * 200, 130 and 255 lie beyond a signed byte, so they are read back with & 0xFF.
   */
  static final int[] SAVED = {200, 1, 130, 255};

  @Test
  public void test10SaveAndExit() throws Exception {
    round();
    MyKanaCanvas.wasShown_k[0] = SAVED[0];
    MyKanaCanvas.wasGuessed_k[45] = SAVED[1];
    MyKanaCanvas.wasShown_h[3] = SAVED[2];
    MyKanaCanvas.wasGuessed_h[45] = SAVED[3];
    MyKanaCanvas.useKatakana = true;
    key(-12);
    waitFor(() -> shows("Сохраняю", null, 25, 20));
    // Waits until no BigThread is alive, so the store is fully written before it is opened. getOut
    // is then reset to false before test11 starts the program again.
    waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BigThread));
    BigThread.getOut = false;
    byte[][] r = store();
    assertEquals(184, r[0].length);
    assertEquals(SAVED[0], r[0][0] & 0xFF);
    assertEquals(SAVED[1], r[0][46 + 45] & 0xFF);
    assertEquals(SAVED[2], r[0][92 + 3] & 0xFF);
    assertEquals(SAVED[3], r[0][138 + 45] & 0xFF);
    assertArrayEquals(new byte[] {1}, r[1]);
  }

  @Test
  public void test11Persistence() throws Exception {
    // Clears what the restart must reload, so the asserts can pass only if the values come from
    // the store; the null KanaImg makes the wait see the new load.
    MyKanaCanvas.useKatakana = false;
    MyKanaCanvas.KanaImg = null;
    Headless.main(START);
    waitFor(() -> MyKanaCanvas.KanaImg != null && MyKana1.display.getCurrent() == MyKana1.canvas);
    assertTrue(MyKanaCanvas.useKatakana);
    assertEquals(SAVED[0], MyKanaCanvas.wasShown_k[0]);
    assertEquals(SAVED[1], MyKanaCanvas.wasGuessed_k[45]);
    assertEquals(SAVED[2], MyKanaCanvas.wasShown_h[3]);
    assertEquals(SAVED[3], MyKanaCanvas.wasGuessed_h[45]);
  }
}
