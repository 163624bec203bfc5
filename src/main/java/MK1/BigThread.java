/*
 * Runs the quiz loop on its own thread and coordinates with the canvas through these shared
 * volatile static flags. Each round picks a kana, loads glyphs and draws it with its answer
 * variants, then redraws the mark every 300 ms until stopAndCheck is set. It then compares the
 * selected variant with the current glyph and reports the result. Throughout, getOut leads to
 * saving stats and exiting, and menuOpened hands control to the menu loop.
 */
package MK1;

import javax.microedition.lcdui.Graphics;

public class BigThread extends Thread{

   // Флаг выхода
   public static volatile boolean getOut = false;
   // Флаг открытого меню
   public static volatile boolean menuOpened = false;
   // Номер выбранного пункта меню
   public static volatile int menuitem = 0;
   // Номер текущей страницы справки
   public static volatile int infopage = 1;
   // Флаг "Ок"; true - была нажата кнопка в меню, false - нет
   public static volatile boolean menuOk = false;
   // Флаг неприорисовки других экранов; true - другие экраны не рисуются
   public static volatile boolean doNotPaint = false;

   /**
    * Polls until menuOpened is cleared and redraws the menu every 50 ms. Once menuOk is set, item
    * 0 clears useKatakana and item 1 sets it, reloading glyphs only when the value changes, while
    * items 2 to 4 redraw their screen every 200 ms until doNotPaint is cleared.
    */
   private void menuProc(){
      // Reset so that a confirmation left over from an earlier menu session does not select an
      // item at once.
      menuOk = false;
      while(menuOpened){
         if(menuOk) {
            if(menuitem == 0) {
               if(MyKanaCanvas.useKatakana){
                  MyKanaCanvas.useKatakana = false;
                  MyKanaCanvas.loadHK();
               }
               menuOpened = false;
               break;
            }else if(menuitem == 1) {
               if(!MyKanaCanvas.useKatakana){
                  MyKanaCanvas.useKatakana = true;
                  MyKanaCanvas.loadHK();
               }
               menuOpened = false;
               break;
            }else if(menuitem == 2) {
               doNotPaint = true;
               while(doNotPaint){
                  MyKanaCanvas.showStat();
                  try{
                     Thread.sleep(200);
                  }catch (Exception e){};
               }
               menuOpened = false;
               break;
            }else if(menuitem == 3) {
               doNotPaint = true;
               // Help always opens on page 1, and each redraw uses the current infopage.
               infopage = 1;
               while(doNotPaint){
                  MyKanaCanvas.drawUsage(infopage);
                  try{
                     Thread.sleep(200);
                  }catch (Exception e){};
               }
               menuOpened = false;
               break;
            }else if(menuitem == 4) {
               doNotPaint = true;
               while(doNotPaint){
                  MyKanaCanvas.drawAbout();
                  try{
                     Thread.sleep(200);
                  }catch (Exception e){};
               }
               menuOpened = false;
               break;
            }else{
               // Any other item only closes the menu, and the loop ends on its next check.
               menuOpened = false;
            }
         }
         MyKanaCanvas.drawMenu(menuitem);
         try{
            Thread.sleep(50);
         }catch (Exception e){};
      }
      // Repaints the quiz screen over the menu.
      MyKanaCanvas.drawKanaAndVariants();
   }

   /**
    * Draws a notice box into the frame buffer and blits it. A drawing failure is swallowed, so
    * stats are still written before the app is destroyed.
    */
   private void saveAndExit(){
      try{
         Graphics g = MyKanaCanvas.FrameBuf.getImage().getGraphics();
         g.setColor(255, 255, 255);
         g.fillRect(10, 10, 81, 45);
         g.setColor(0, 0, 0);
         g.drawRect(9,9, 82, 46);
         g.drawString("Сохраняю", 25, 20, Graphics.TOP | Graphics.LEFT);
         g.drawString("статистику", 17, 34, Graphics.TOP | Graphics.LEFT);
         MyKanaCanvas.FrameBuf.blitToScreen(0,0);
         g = null;
      }catch (Exception e){};
      MyKanaCanvas.writeKanaStat();
      MyKana1.mykana1.destroyApp(false);
   }

   public void run(){
      MyKanaCanvas.showWelcome();
      while(true){

         if(getOut){
            saveAndExit();
            return;
         }

         if(menuOpened)
            menuProc();

         // Гоняем курсор пока пользователь не нажал Ок
         MyKanaCanvas.stopAndCheck = false;
         // stopAndCheck is cleared before the new kana so that the previous answer's confirmation
         // does not end this round.
         MyKana1.canvas.nextKana();
         MyKanaCanvas.loadHK();
         MyKanaCanvas.drawKanaAndVariants();
         while(!MyKanaCanvas.stopAndCheck){
            if(getOut){
               saveAndExit();
               return;
            }
            if(menuOpened)
               menuProc();
            MyKana1.canvas.drawMark();
            try{
               Thread.sleep(300);
            }catch (Exception e){};
         }
         // The answer is correct when the variant at var_selected equals cur_kana_glyph.
         if(MyKanaCanvas.var[MyKanaCanvas.var_selected] == MyKanaCanvas.cur_kana_glyph){
            MyKana1.canvas.correctAnswer();
         }else{
            MyKana1.canvas.incorrectAnswer();
         }
         try{
            if(menuOpened)
               menuProc();
            // Holds the answer feedback on screen for one second before the next round, and any
            // exception here is ignored.
            Thread.sleep(1000);
            if(getOut){
               saveAndExit();
               return;
            }
         }catch (Exception e){};
      }
   }
}
