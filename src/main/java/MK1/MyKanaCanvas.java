/*
 * Runs a kana flash-card quiz. nextKana picks a glyph and five distinct answer choices, loadHK
 * loads that glyph's large and small images for the chosen alphabet, and the draw methods paint
 * into the 104x80 off-screen FrameBuf and blit it to the display. Almost all state is static and
 * shared with the BigThread the constructor starts; keyPressed only changes flags and indexes such
 * as stopAndCheck, var_selected and BigThread's menu fields. Per-glyph shown and guessed counters
 * for each alphabet live in four int arrays and are saved to the "stat" record store as 184
 * unsigned bytes plus a one-byte alphabet flag. loadHK has to run after nextKana has set
 * cur_kana_glyph and before the question or answer screens, since those draw KanaImg and
 * KanaImgSmall.
 */
package MK1;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Light;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MyKanaCanvas extends Canvas {

  /**
   * Worker thread, created and started only at the end of the constructor.
   */
  private BigThread prog_thread;
  /**
   * Handle to the "stat" record store, shared by loadKanaStat and writeKanaStat; each opens it and
   * closes it again, also when a read or write fails.
   */
  private static javax.microedition.rms.RecordStore stat = null;

  public static ExtendedImage KanaImg;                    //изображение символа для распознавания
  public static ExtendedImage KanaImgSmall;              //маленькое изображение символа (для ф-ии correctAnswer/incorrectAnswer)
  /**
   * Created as 104x80 in the constructor; every draw method here writes into it, and paint copies
   * it to the canvas.
   */
  public static ExtendedImage FrameBuf;                  //буфер, в который рисуется все
  public static ExtendedImage menuButImg;                //изображение меню программы
  public static ExtendedImage welcscr;                   //заставка
  public static ExtendedImage hir, kat;                  //значки алфавита
  public static ExtendedImage info = null;               //изображение для drawAbout, DrawUsage
  /**
   * Five menu items each, indexed 0 to 4; drawMenu uses the menu_b image for the selected item and
   * the menu_w image for the others.
   */
  public static ExtendedImage menu_w[], menu_b[];  // menu images

  /**
   * Volatile because it is read from more than one thread; it picks both the image name arrays in
   * loadHK and which pair of counter arrays is read and updated.
   */
  public static volatile boolean useKatakana = false;  //использовать катакану (true) или хирагану (false)

  /**
   * Answer labels, 46 entries; an index into this array is the glyph number used everywhere else,
   * so each image name array below keeps the same order and length.
   */
  private static final String[] rus_kana_name = {"а","и","у","э","о","ка","ки","ку","кэ","ко",
    "са","си","су","сэ","со","та","ти","цу","тэ","то","на","ни","ну","нэ",
    "но","ха","хи","фу","хэ","хо","ма","ми","му","мэ","мо","я","ю","йо",
    "ра","ри","ру","рэ","ро","ва","-о","н"};



  /**
   * Large katakana images, indexed like rus_kana_name.
   */
  private static final String[] k_kana_img = {"a.png", "i.png", "u.png", "e.png", "o.png",
    "ka.png", "ki.png", "ku.png", "ke.png", "ko.png", "sa.png", "si.png", "su.png",
    "se.png", "so.png", "ta.png", "ti.png", "tsu.png", "te.png", "to.png","na.png",
    "ni.png", "nu.png", "ne.png", "no.png", "ha.png", "hi.png", "fu.png", "he.png",
    "ho.png", "ma.png", "mi.png", "mu.png", "me.png", "mo.png", "ya.png", "yu.png",
    "yo.png", "ra.png", "ri.png", "ru.png", "re.png", "ro.png", "wa.png", "wo.png",
    "n.png"};

  private static final String[] k_kana_img_small = {"a_sm.png", "i_sm.png", "u_sm.png", "e_sm.png", "o_sm.png",    //изображения "больших" и "маленьких" символов. большие используются для угадывания, маленькие показывают правильный ответ
    "ka_sm.png", "ki_sm.png", "ku_sm.png", "ke_sm.png", "ko_sm.png", "sa_sm.png", "si_sm.png", "su_sm.png",
    "se_sm.png", "so_sm.png", "ta_sm.png", "ti_sm.png", "tsu_sm.png", "te_sm.png", "to_sm.png","na_sm.png",
    "ni_sm.png", "nu_sm.png", "ne_sm.png", "no_sm.png", "ha_sm.png", "hi_sm.png", "fu_sm.png", "he_sm.png",
    "ho_sm.png", "ma_sm.png", "mi_sm.png", "mu_sm.png", "me_sm.png", "mo_sm.png", "ya_sm.png", "yu_sm.png",
    "yo_sm.png", "ra_sm.png", "ri_sm.png", "ru_sm.png", "re_sm.png", "ro_sm.png", "wa_sm.png", "wo_sm.png",
    "n_sm.png"};

  /**
   * Large hiragana images, indexed like rus_kana_name.
   */
  private static final String[] h_kana_img = {"a_h.png", "i_h.png", "u_h.png", "e_h.png", "o_h.png",
    "ka_h.png", "ki_h.png", "ku_h.png", "ke_h.png", "ko_h.png", "sa_h.png", "si_h.png", "su_h.png",
    "se_h.png", "so_h.png", "ta_h.png", "ti_h.png", "tsu_h.png", "te_h.png", "to_h.png","na_h.png",
    "ni_h.png", "nu_h.png", "ne_h.png", "no_h.png", "ha_h.png", "hi_h.png", "fu_h.png", "he.png",
    "ho_h.png", "ma_h.png", "mi_h.png", "mu_h.png", "me_h.png", "mo_h.png", "ya_h.png", "yu_h.png",      //+"h" - хирагана,
    "yo_h.png", "ra_h.png", "ri_h.png", "ru_h.png", "re_h.png", "ro_h.png", "wa_h.png", "wo_h.png",      //без "h" - катакана
    "n_h.png"};

  private static final String[] h_kana_img_small = {"a_sm_h.png", "i_sm_h.png", "u_sm_h.png", "e_sm_h.png", "o_sm_h.png",
    "ka_sm_h.png", "ki_sm_h.png", "ku_sm_h.png", "ke_sm_h.png", "ko_sm_h.png", "sa_sm_h.png", "si_sm_h.png", "su_sm_h.png",
    "se_sm_h.png", "so_sm_h.png", "ta_sm_h.png", "ti_sm_h.png", "tsu_sm_h.png", "te_sm_h.png", "to_sm_h.png","na_sm_h.png",
    "ni_sm_h.png", "nu_sm_h.png", "ne_sm_h.png", "no_sm_h.png", "ha_sm_h.png", "hi_sm_h.png", "fu_sm_h.png", "he_sm.png",
    "ho_sm_h.png", "ma_sm_h.png", "mi_sm_h.png", "mu_sm_h.png", "me_sm_h.png", "mo_sm_h.png", "ya_sm_h.png", "yu_sm_h.png",
    "yo_sm_h.png", "ra_sm_h.png", "ri_sm_h.png", "ru_sm_h.png", "re_sm_h.png", "ro_sm_h.png", "wa_sm_h.png", "wo_sm_h.png",
    "n_sm_h.png"};


  /**
   * Resource folder that every image name is appended to before Image.createImage loads it.
   */
  private static final String kana_img_path = "/MK1/res/";

  public static int[] wasShown_k;            //эти массивы содержат информацию о том,
                                            //сколько раз символ показывался и
                                            //сколько раз он был правильно угадан
  public static int[] wasGuessed_k;
  /**
   * Each of the four arrays has 46 entries, one per glyph; the answer methods clamp the values to
   * 0..255, which lets writeKanaStat store each one as a single byte.
   */
  public static int[] wasShown_h;
  public static int[] wasGuessed_h;

  /**
   * Blink phase for drawMark: 0 means the next call draws the solid square, 1 the hollow one; each
   * call flips it.
   */
  private int mark_frame;


  public static int var_selected;                    //индекс в массиве var, определяющий "активный" вариант ответа
  public static boolean stopAndCheck;              //если true, то нужно проверить правильность ответа



  /**
   * Set by nextKana to a value from 0 to 45.
   */
  public static int cur_kana_glyph;            //текущий символ, интерпретируемый как rus_kana_name[cur_kana_glyph]
  /**
   * Five glyph indexes shown as rows 0..4; after nextKana they are all different and exactly one
   * equals cur_kana_glyph.
   */
  public static int[] var;              //варианты ответа


  /**
   * Draws the five-item menu over whatever FrameBuf already holds, without clearing it, and shows
   * it at once. Rows are 15 pixels apart from y=3, so item 4 sits at y=63 inside the frame. Any
   * exception is swallowed.
   */
  public static void drawMenu(int item_num){
    try
      {
      Graphics g = FrameBuf.getImage().getGraphics();

      g.drawRect(9, 2, 81, 76);
      for (int i = 0; i <= 4; i++){

        if (i==item_num) g.drawImage(menu_b[i].getImage(), 10, 3+i*15, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(menu_w[i].getImage(), 10, 3+i*15, Graphics.TOP | Graphics.LEFT);

      }

      FrameBuf.blitToScreen(0, 0);                                                                                                 //вывод буфера на экран
      g = null;
      }
      catch(Exception e) {};
  }


  public boolean loadKanaStat(){
    // 184 bytes is 4 arrays of 46 counters, the layout writeKanaStat produces.
    byte[] buf = new byte[184];

    try{
      // With createIfNecessary false this throws when no store exists. stat then keeps its
      // previous value; on the first call from the constructor that is still null, so the method
      // returns false and the caller writes defaults.
      stat =javax.microedition.rms.RecordStore.openRecordStore("stat", false);
    }
      catch(javax.microedition.rms.RecordStoreException rse)  {
      System.out.println(rse);
      rse.printStackTrace();
      }

    if (stat==null) return false;
    try
      {
      // Record 1 holds the counters and record 2 the alphabet flag. Once the store has opened, the
      // method returns true even if a read fails, keeping whatever was read before the failure,
      // and the store is closed either way.
      stat.getRecord(1, buf, 0);

      // счетчики хранятся как байты без знака (0..255)
      for (int i = 0; i <= 45+46+46+46; i++){
        // Byte offsets 0-45 go to wasShown_k, 46-91 to wasGuessed_k, 92-137 to wasShown_h and
        // 138-183 to wasGuessed_h; for example byte 100 becomes wasShown_h[8]. The mask turns a
        // stored byte of -56 back into 200.
        if (i <= 45)                                                                                                                  wasShown_k[i] = buf[i] & 0xFF;
        else if (i <= 45+46)                                                                                                           wasGuessed_k[i-46] = buf[i] & 0xFF;
        else if (i <= 45+46+46)                                                                                                        wasShown_h[i-92] = buf[i] & 0xFF;
        else if (i <= 45+46+46+46)                                                                                                     wasGuessed_h[i-138] = buf[i] & 0xFF;
      }

      // The same buffer is reused; only its first byte matters here, and any nonzero value selects
      // katakana.
      stat.getRecord(2, buf, 0);
      if (buf[0] == 0) useKatakana = false;
      else useKatakana = true;


      stat.closeRecordStore();
      }
      catch(javax.microedition.rms.RecordStoreException rse)  {
        System.out.println(rse);
        rse.printStackTrace();
        try{ stat.closeRecordStore(); }catch(javax.microedition.rms.RecordStoreException e){};
      }
    return true;
  }

  /**
   * Rewrites the store from scratch. Deleting it first means the new store's two addRecord calls
   * get record ids 1 and 2, the ids loadKanaStat reads. Deleting a store that does not exist just
   * throws, which is printed and ignored.
   */
  public static void writeKanaStat(){
    byte[] buf = new byte[184];

    try{
    javax.microedition.rms.RecordStore.deleteRecordStore("stat");
    }
      catch(javax.microedition.rms.RecordStoreException rse)  {
        System.out.println(rse);
        rse.printStackTrace();
      }

    try{
    stat =javax.microedition.rms.RecordStore.openRecordStore("stat", true);
    }
      catch(javax.microedition.rms.RecordStoreException rse)  {
        System.out.println(rse);
        rse.printStackTrace();
      }

      try{
      // Same offset layout as loadKanaStat. The cast keeps the low 8 bits, so 200 is stored as -56
      // and read back as 200; the clamps in the answer methods keep every value within that range.
      for (int i = 0; i <= 45+46+46+46; i++){
        if (i <= 45)                                                                                                 buf[i] = (byte) wasShown_k[i];
        else if (i <= 45+46)                                                                                          buf[i] = (byte) wasGuessed_k[i-46];
        else if (i <= 45+46+46)                                                                                                           buf[i] = (byte) wasShown_h[i-92];
        else if (i <= 45+46+46+46)                                                                                        buf[i] = (byte) wasGuessed_h[i-138];
      }
      // addRecord copies the bytes into the store, so buf can be overwritten for the next record.
      stat.addRecord(buf, 0, 46+46+46+46);
      // Only buf[0] is written as record 2: 1 for katakana, 0 for hiragana.
      if (useKatakana) buf[0] = 1;
      else buf[0] = 0;

      stat.addRecord(buf, 0, 1);


      stat.closeRecordStore();
      }
      catch(javax.microedition.rms.RecordStoreException rse)  {
      System.out.println(rse);
      rse.printStackTrace();
      try{ stat.closeRecordStore(); }catch(javax.microedition.rms.RecordStoreException e){};
      }
  }

  /**
   * Loads the large and small images of cur_kana_glyph from the katakana or hiragana name arrays,
   * depending on useKatakana. Both references are cleared first so the old images can be collected
   * before new ones are created. If a resource fails to load, the exception is printed and the
   * field that failed, and any not yet loaded, stay null.
   */
  public static void loadHK(){
    try
      {
      KanaImg = null;
      KanaImgSmall = null;

      if (useKatakana){
        KanaImg = new ExtendedImage (Image.createImage(kana_img_path + k_kana_img[cur_kana_glyph]));
        KanaImgSmall = new ExtendedImage (Image.createImage(kana_img_path + k_kana_img_small[cur_kana_glyph]));
      }
      else
      {
        KanaImg = new ExtendedImage (Image.createImage(kana_img_path + h_kana_img[cur_kana_glyph]));
        KanaImgSmall = new ExtendedImage (Image.createImage(kana_img_path + h_kana_img_small[cur_kana_glyph]));
      };
      }
      catch(Exception e)
      {
      System.out.println("Exception: " + e);
      }
  }

  /**
   * Writes the label of glyph num on row pos at y = pos*15, so rows 0..4 land at y 0, 15, 30, 45
   * and 60 on the left edge. It only draws into FrameBuf and does not blit.
   */
  public static void drawVariant(int pos, int num)                      //отрисовка вариантов ответа
  {
    Graphics g = FrameBuf.getImage().getGraphics();
    Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    g.drawString(rus_kana_name[num], 3, pos*15, Graphics.TOP | Graphics.LEFT);
    g = null;
  };

  /**
   * Redraws the whole question screen and blits it once: KanaImg at x=37, the five labels from
   * var, the success rate of the current glyph, the menu button and the alphabet icon. KanaImg
   * must already have been loaded by loadHK.
   */
  public static void drawKanaAndVariants()
  {
    FrameBuf.clear((byte) 0);                                          //очищаем буфер
    Graphics g = FrameBuf.getImage().getGraphics();
    g.drawImage(KanaImg.getImage(), 37, 0, Graphics.TOP | Graphics.LEFT);

    for (int i = 0; i <= 4; i++) drawVariant(i, var[i]);


    int shown, guessed;
    Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(f);
    if (useKatakana)
    {
      shown = wasShown_k[cur_kana_glyph];                              //считываем статистику
      guessed = wasGuessed_k[cur_kana_glyph];
    }
    else
    {
      shown = wasShown_h[cur_kana_glyph];                              //считываем статистику
      guessed = wasGuessed_h[cur_kana_glyph];
    };

    // A glyph that has never been shown gets blanks instead of a division by zero.
    if (shown != 0) {
    // tens is the tens digit and units the ones digit of the truncated percentage. Guessed 7 of 9
    // gives tens 70/9=7, percent 700/9=77, units 77-70=7 and prints " 77%". For 1 of 20, tens is 0
    // and percent 5, so "  5%" is printed. When every showing was guessed, tens is 10 and " 100%"
    // results.
    int tens, percent, units;

    tens = (guessed*10) / shown;
    percent = (guessed*100) / shown;
    units = (percent - 10*tens);
    if (tens == 0) g.drawString("  " + units + "%", 35, 70, Graphics.TOP | Graphics.LEFT);
    else g.drawString(" " + tens + units + "%", 35, 70, Graphics.TOP | Graphics.LEFT);
    }
    else g.drawString("   ", 35, 70, Graphics.TOP | Graphics.LEFT);
    // Bottom strip: the menu button on the right and, at left, a three-sided frame from x 2 to 20
    // holding the current alphabet's icon.
    g.drawImage(menuButImg.getImage(), 69, 68, Graphics.TOP | Graphics.LEFT);
    g.drawLine(2, 71, 20, 71);
    g.drawLine(2, 71, 2, 80);
    g.drawLine(20, 71, 20, 80);

    if (useKatakana) g.drawImage(kat.getImage(), 4, 73, Graphics.TOP | Graphics.LEFT);
    else g.drawImage(hir.getImage(), 4, 73, Graphics.TOP | Graphics.LEFT);
    
    g=null;

    FrameBuf.blitToScreen(0, 0);                                        //выводим буфер на экран
  };

  /**
   * Picks a new question. The glyph and the row holding the correct answer come from nextInt() % n
   * made non-negative with Math.abs, giving 0..45 and 0..4. Every other row is drawn again until
   * it differs from all earlier rows and from the correct glyph, so the five choices are distinct;
   * with 46 glyphs and five rows a fitting value always exists. Results are built in tempvar and
   * copied to the shared fields at the end.
   */
  public void nextKana()
  {
    Random random = new Random(); //создаем генератор случайных чисел
    int glyph2show = (random.nextInt() % 46); //генерируем число от -45 до 45 - рус.кана
    glyph2show = Math.abs(glyph2show);  //так как получаемое число может быть меньше 0, то получаем модуль
    int answer_var = (random.nextInt() % 5); //генерируем число от -4 до 4
    answer_var = Math.abs(answer_var); //опять получаем модуль
    int[] tempvar = new int[5];  // создаем временный массив для создаваемых вариантов
    for (int k = 0; k <= 4; k++)
    {
      // For example, with answer_var 2 and glyph 10, rows 0, 1, 3 and 4 get random indexes other
      // than 10 and each other, and row 2 gets 10.
      if (k != answer_var)  //если не равно номеру, хранящему правильный ответ,
                            //то генерируем случайное, не равное ему.
      {
        boolean stop = false;
        while (!stop)
        {
          stop = true;
          tempvar[k] = (random.nextInt() % 46);
          tempvar[k] = Math.abs(tempvar[k]); //получаем его модуль
          // Checking only earlier rows is enough, because each later row checks against this one.
          // An earlier answer row is caught by this loop, and a later one by the glyph2show test.
          for (int e = 0; e < k; e++)
          {
            if (tempvar[e] == tempvar[k])
              stop = false; //не может быть равен предыдущему варианту
          };
          if (tempvar[k] == glyph2show) stop = false; //не может быть равен правильному ответу.

        }; //цикл выполняется, пока не сгенерируется правильное число

      }
      else tempvar[k] = glyph2show; //иначе тут хранится правильный ответ

    }; //функция записывает значение в локальные переменные glyph2show, tempvars.

    // The shared fields are written only once all five choices are final; loadHK and
    // drawKanaAndVariants read them afterwards.
    cur_kana_glyph = glyph2show;

    for (int i = 0; i <= 4; i++)
    {
      var[i] = tempvar[i];
    }; //а так запись происходит в глоб.переменную
  }

  /**
   * Sets things up in dependency order: the counter arrays exist before loadKanaStat fills them,
   * FrameBuf exists before any drawing, and every image is loaded before BigThread starts. If no
   * store opens, hiragana is chosen and a fresh store with zero counters is written. Any exception
   * skips the rest of the setup, including starting the thread.
   */
  public MyKanaCanvas() {
    cur_kana_glyph = 0;
    var = new int[5];
    wasShown_k = new int[46];
    wasGuessed_k = new int[46];
    wasShown_h = new int[46];
    wasGuessed_h = new int[46];
    menu_w = new ExtendedImage[5];
    menu_b = new ExtendedImage[5];

    var_selected = 0;
    mark_frame = 0;
    stopAndCheck = false;

  try
  {
    Light.setLightOn();
    FrameBuf = new ExtendedImage(Image.createImage(104, 80));

    for (int w = 0; w <= 45; w++)
    {
      wasShown_k[w]=0;                                            // clean stats
      wasGuessed_k[w]=0;
      wasShown_h[w]=0;
      wasGuessed_h[w]=0;
    }
    // A false result means no store could be opened; writing one now lets the next start find it.
    if (!loadKanaStat())
      {
        useKatakana = false;
        writeKanaStat();
      };

    menuButImg = null;
    menuButImg = new ExtendedImage (Image.createImage(kana_img_path + "menu.png"));

    kat = null;
    hir = null;
    hir = new ExtendedImage (Image.createImage(kana_img_path + "hir.png"));
    kat = new ExtendedImage (Image.createImage(kana_img_path + "kat.png"));

    menu_w[0] = new ExtendedImage (Image.createImage(kana_img_path + "menu1w.png"));
    menu_w[1] = new ExtendedImage (Image.createImage(kana_img_path + "menu2w.png"));
    menu_w[2] = new ExtendedImage (Image.createImage(kana_img_path + "menu3w.png"));
    menu_w[3] = new ExtendedImage (Image.createImage(kana_img_path + "menu5w.png"));
    menu_w[4] = new ExtendedImage (Image.createImage(kana_img_path + "menu6w.png"));

    menu_b[0] = new ExtendedImage (Image.createImage(kana_img_path + "menu1b.png"));
    menu_b[1] = new ExtendedImage (Image.createImage(kana_img_path + "menu2b.png"));
    menu_b[2] = new ExtendedImage (Image.createImage(kana_img_path + "menu3b.png"));
    menu_b[3] = new ExtendedImage (Image.createImage(kana_img_path + "menu5b.png"));
    menu_b[4] = new ExtendedImage (Image.createImage(kana_img_path + "menu6b.png"));

    FrameBuf.clear((byte) 0);


    // Started last, after the buffer and all images exist.
    prog_thread = new BigThread();
    prog_thread.start();
  }
  catch(Exception e)
  {
  System.out.println("Exception: " + e);
  }

 }

/** Draw the applications stuff */
  public void paint(Graphics g) {
    // A repaint just copies FrameBuf; the draw methods push their own changes with blitToScreen.
    g.drawImage(FrameBuf.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
  };

  /**
   * Loads the splash image, draws it at the top-left of FrameBuf and blits it. The image is
   * dropped again before returning, so it is reloaded on every call.
   */
  public static void showWelcome()
  {
    try
    {
    welcscr = null;
    welcscr = new ExtendedImage (Image.createImage(kana_img_path + "welcscr.png"));
    Graphics g = FrameBuf.getImage().getGraphics();
    g.drawImage(welcscr.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
    g = null;
    FrameBuf.blitToScreen(0, 0);                                                                                                 //вывод буфера на экран
    // An empty loop of 15001 passes is the only pause before returning.
    for (int z = 0; z <= 15000; z++) {}
    welcscr = null;
    }
    catch(Exception e)
    {
    System.out.println("Exception: " + e);
    }
  }

    /**
     * Sorts the 46 glyphs of the current alphabet into bands by success percentage and draws the
     * counts in a framed box. tens*10+units equals percent, the truncated percentage: 5 guessed of
     * 8 shown gives 62 and is counted in the 60 band. Glyphs below 30 percent fall in no band, so
     * the four numbers need not add up to 46.
     */
    public static void showStat()
    {
      int above90 = 0, above60 = 0, above30 = 0, notshown = 0, shown, guessed, tens, percent, units;
      for (int s = 0; s <= 45; s++)
      {
      if (useKatakana)
      {
        shown = wasShown_k[s];                              //считываем статистику
        guessed = wasGuessed_k[s];
      }
      else
      {
        shown = wasShown_h[s];                              //считываем статистику
        guessed = wasGuessed_h[s];
      };
      if (shown == 0) notshown++;
      else
      {
        tens = (guessed*10) / shown;
        percent = (guessed*100) / shown;
        units = (percent - 10*tens);
        if ((tens*10)+units >= 90) above90++;
        else if ((tens*10)+units >= 60) above60++;
        else if ((tens*10)+units >= 30) above30++;
      };
    };
    try
    {
      FrameBuf.clear((byte) 0);                                          //очищаем буфер
      Graphics g = FrameBuf.getImage().getGraphics();
      g.drawRect(3, 4, 93, 75);
      g.drawString("Статистика", 15, 0, Graphics.TOP | Graphics.LEFT);
      g.drawString("Отл. запом. :" + above90, 7, 12, Graphics.TOP | Graphics.LEFT);
      g.drawString("Хор. запом. :" + above60, 7, 29, Graphics.TOP | Graphics.LEFT);
      g.drawString("Удв. запом. :" + above30, 7, 46, Graphics.TOP | Graphics.LEFT);
      g.drawString("Не показ.    :" + notshown, 7, 63, Graphics.TOP | Graphics.LEFT);
      FrameBuf.blitToScreen(0, 0);
      g = null;
    }
    catch(Exception e)
    {
    };
    }

  /**
   * Shows one of two help pages: page 1 draws info1.png and any other value info2.png, matching
   * the 1/2 toggle of BigThread.infopage in keyPressed. The image is loaded on each call and
   * dropped afterwards; exceptions are swallowed.
   */
  public static void drawUsage (int page){
    try
    {
    FrameBuf.clear((byte) 0);                                                                                                     //очищаем буфер
    info = null;
    if (page == 1)
        info = new ExtendedImage (Image.createImage(kana_img_path + "info1.png"));
      else
        info = new ExtendedImage (Image.createImage(kana_img_path + "info2.png"));

    Graphics g = FrameBuf.getImage().getGraphics();
    g.drawImage(info.getImage(), 2, 0, Graphics.TOP | Graphics.LEFT);                                                                                         //рисуем его в буфер
    FrameBuf.blitToScreen(0, 0);                                                                                                 //вывод буфера на экран
    g = null;
    info = null;
    }
    catch (Exception e) {};
  }

  /**
   * Like drawUsage, but always shows info3.png.
   */
  public static void drawAbout(){
    try
    {
    FrameBuf.clear((byte) 0);                                                                                                     //очищаем буфер
    info = null;

    info = new ExtendedImage (Image.createImage(kana_img_path + "info3.png"));

    Graphics g = FrameBuf.getImage().getGraphics();
    g.drawImage(info.getImage(), 2, 0, Graphics.TOP | Graphics.LEFT);                                                                                         //рисуем его в буфер
    FrameBuf.blitToScreen(0, 0);                                                                                                 //вывод буфера на экран
    g = null;
    info = null;
    }
    catch (Exception e) {};
  }

  public void drawMark()                       //f-ция вывода отметки
  {                                          //определяющей какой вариант "активен"
    // Repaints only the marker column (x 20 to 35, y 0 to 69), so the kana and labels stay, then
    // blits. Alternate calls show a solid 4x4 square and the same square with only its 2x2 centre
    // black, so the marker blinks as often as the caller repeats the call. Rows 0..4 put it at y
    // 4, 18, 33, 48 and 63, beside the labels. A var_selected outside 0..4 leaves the column
    // blank.
    Graphics g = FrameBuf.getImage().getGraphics();

    g.setColor(255, 255, 255);               //очищаем часть буфера
    g.fillRect(20, 0, 16, 70);               //(ту где рисуется отметка
    g.setColor(0, 0, 0);

    switch (var_selected)                    //рисуем ее в соответствующем месте
    {
      case 0:                                //варианта

          if (mark_frame == 0)                 //этот кадр состоит из 2-х частей для
        {                                    //обеспечения мигания
          mark_frame = 1;
          g.fillRect(20, 4, 4, 4);
        }
        else
        {
          mark_frame = 0;                    //во втором кадре вместо квадрата 4*4
          g.setColor (255, 255, 255);          //рисуется квадрат 2*2
          g.fillRect(20, 4, 4, 4);            //рисуем белый квадрат
          g.setColor(0, 0, 0);
          g.fillRect (21, 5, 2, 2);         //рисуем черный
        }
      break;
      case 1:
          if (mark_frame == 0)
        {
          mark_frame = 1;
          g.fillRect(20, 18, 4, 4);
        }
        else
        {
          mark_frame = 0;
          g.setColor (255, 255, 255);
          g.fillRect(20, 18, 4, 4);
          g.setColor(0, 0, 0);
          g.fillRect (21, 19, 2, 2);
        }                                  
      break;
      case 2:
          if (mark_frame == 0)
        {
          mark_frame = 1;
          g.fillRect(20, 33, 4, 4);
        }
        else
        {
          mark_frame = 0;
          g.setColor (255, 255, 255);
          g.fillRect(20, 33, 4, 4);
          g.setColor(0, 0, 0);
          g.fillRect (21, 34, 2, 2);
        }                                  
      break;
      case 3:
          if (mark_frame == 0)
        {
          mark_frame = 1;
          g.fillRect(20, 48, 4, 4);
        }
        else
        {
          mark_frame = 0;
          g.setColor (255, 255, 255);
          g.fillRect(20, 48, 4, 4);
          g.setColor(0, 0, 0);
          g.fillRect (21, 49, 2, 2);
        }                                  
      break;
      case 4:
          if (mark_frame == 0)
        {
          mark_frame = 1;
          g.fillRect(20, 63, 4, 4);
        }
        else
        {
          mark_frame = 0;
          g.setColor (255, 255, 255);
          g.fillRect(20, 63, 4, 4);
          g.setColor(0, 0, 0);
          g.fillRect (21, 64, 2, 2);
        }                                  
      break;
    };
    
    FrameBuf.blitToScreen(0, 0);
    g = null;
  }

  public void correctAnswer() {

    // Draws the answer box over the middle of the current screen with KanaImgSmall and the glyph's
    // label, then counts one showing and one correct guess for the current alphabet. KanaImgSmall
    // must have been loaded by loadHK for this glyph.
    Graphics g = FrameBuf.getImage().getGraphics();

    g.setColor(255, 255, 255);                                  //очищаем часть буфера
    g.fillRect(10, 10, 81, 61);                                  //(ту где рисуются сообщения)
    g.setColor(0, 0, 0);                                        //рисуем рамку
    g.drawRect(9, 9, 82, 62);                                    //пишем "правильный ответ!"
    g.drawString("Правильный", 17, 20, Graphics.TOP | Graphics.LEFT);                          //выводим маленькое изображение
    g.drawString("ответ!", 35, 34, Graphics.TOP | Graphics.LEFT);
    g.drawImage(KanaImgSmall.getImage(), 30, 50, Graphics.TOP | Graphics.LEFT);
    g.drawString ("= " + rus_kana_name[cur_kana_glyph], 45, 53, Graphics.TOP | Graphics.LEFT); //подпись к изображению

    FrameBuf.blitToScreen(0, 0);                                        //выводим буфер на экран
    g = null;

    if (useKatakana)
    {
      wasShown_k[cur_kana_glyph]++;                            //обновляем статистику
      wasGuessed_k[cur_kana_glyph]++;

    // Clamp to the single-byte range saved by writeKanaStat: 255 plus one stays 255.
    if (wasShown_k[cur_kana_glyph] > 255) wasShown_k[cur_kana_glyph] = 255;
    
    if (wasGuessed_k[cur_kana_glyph] > 255) wasGuessed_k[cur_kana_glyph] = 255;
    }
    else
    {
      wasShown_h[cur_kana_glyph]++;                            //обновляем статистику
      wasGuessed_h[cur_kana_glyph]++;

    if (wasShown_h[cur_kana_glyph] > 255) wasShown_h[cur_kana_glyph] = 255;
    
    if (wasGuessed_h[cur_kana_glyph] > 255) wasGuessed_h[cur_kana_glyph] = 255;
    };
  };

  /**
   * Same box as correctAnswer with the wrong-answer wording. Only the shown counter grows, which
   * lowers the glyph's percentage: 7 of 9 becomes 7 of 10, drawn as " 70%".
   */
  public void incorrectAnswer() {

    Graphics g = FrameBuf.getImage().getGraphics();

    g.setColor(255, 255, 255);                                   //очищаем часть буфера
    g.fillRect(10, 10, 81, 61);                                  //(ту где рисуются сообщения)
    g.setColor(0, 0, 0);                                         //рисуем рамку
    g.drawRect(9, 9, 82, 62);                                    //пишем "неправильный ответ!"
    g.drawString("Неправильный", 12, 20, Graphics.TOP | Graphics.LEFT);                         //выводим маленькое изображение
    g.drawString("ответ!", 35, 34, Graphics.TOP | Graphics.LEFT);
    g.drawImage(KanaImgSmall.getImage(), 30, 50, Graphics.TOP | Graphics.LEFT);
    g.drawString ("= " +rus_kana_name[cur_kana_glyph], 45, 53, Graphics.TOP | Graphics.LEFT); //подпись к изображению

    FrameBuf.blitToScreen(0, 0);                                        //выводим буфер на экран
    g = null;

    if (useKatakana)
    {
      wasShown_k[cur_kana_glyph]++;                            //обновляем статистику
        if (wasShown_k[cur_kana_glyph] > 255) wasShown_k[cur_kana_glyph] = 255;
    }
    else
    {
      wasShown_h[cur_kana_glyph]++;                            //обновляем статистику
        if (wasShown_h[cur_kana_glyph] > 255) wasShown_h[cur_kana_glyph] = 255;
    };
  };

/** Program the key handling. */
  protected void keyPressed(int keyCode) {

    // Each case group maps several raw key codes plus one number key to an action. Nothing is
    // drawn here; only shared flags and indexes change.
    switch (keyCode) {
       case -62:
       case -61:
       case -6:
       case Canvas.KEY_NUM3:
        {
        // Confirm keys: ignored while an info page is shown with the menu open; they accept the
        // menu item when the menu is open, and otherwise ask for the selected answer to be
        // checked.
        if ((BigThread.doNotPaint) && (BigThread.menuOpened)) break;
        else if (BigThread.menuOpened) BigThread.menuOk = true;
        else stopAndCheck = true;                               //проверяем правильность варианта ответа
        }
      break;
      case -60:
      case -14:
      case Canvas.KEY_NUM4:
        {
          // Down keys: flip between info pages 1 and 2 while doNotPaint is set; otherwise they
          // move the answer cursor or the menu item, wrapping from 4 to 0.
          if (BigThread.doNotPaint)
          {
            if (BigThread.infopage == 1) BigThread.infopage = 2;
            else BigThread.infopage = 1;
          }
          else if (!BigThread.menuOpened)
          {
            if (var_selected == 4) var_selected = 0;               //перемещаем вниз
            else var_selected++;
          }
          else {
            if (BigThread.menuitem == 4) BigThread.menuitem = 0;
            else BigThread.menuitem++;
          }
        }
      break;
      case -59:
      case -13:
      case Canvas.KEY_NUM1:
        {
          // Up keys: the same page flip while doNotPaint is set; otherwise the cursors move up,
          // wrapping from 0 to 4.
          if (BigThread.doNotPaint)
          {
            if (BigThread.infopage == 1) BigThread.infopage = 2;
            else BigThread.infopage = 1;
          }
          else if (!BigThread.menuOpened)
          {
            if (var_selected == 0) var_selected = 4;               //перемещаем вверх
            else var_selected--;
          }
          else {
            if (BigThread.menuitem == 0) BigThread.menuitem = 4;
            else BigThread.menuitem--;
          }
        }
      break;
      case -12:                                                  //  выходим из просмотра информации, закрываем меню
        {                                                        //или выходим
          // Steps back one level at a time: first the info page, then the menu, and only from the
          // plain quiz screen sets getOut.
          if (BigThread.doNotPaint) BigThread.doNotPaint = false;
          else if (BigThread.menuOpened) BigThread.menuOpened = false;
          else BigThread.getOut = true;
        }
      break;
      case -4: //MENU
        {

          // Does nothing on an info page. Opening the menu resets it to item 0 with no pending
          // choice; pressing again while it is open confirms, like the confirm keys.
          if (BigThread.doNotPaint) {}
          else if (!BigThread.menuOpened){
            BigThread.menuitem = 0;
            BigThread.menuOk = false;
            BigThread.menuOpened = true;
          }
          else BigThread.menuOk = true;
        }
      break;
    }
  }

  /**
   * Held keys do not repeat; only the first press is handled.
   */
  protected void keyRepeated(int keyCode) {
  }

  protected void keyReleased(int keyCode) {
  }

  /**
   * Pointer input is ignored.
   */
  protected void pointerPressed(int x, int y) {
  }

  protected void pointerReleased(int x, int y) {
  }

  protected void pointerDragged(int x, int y) {
  }
}
