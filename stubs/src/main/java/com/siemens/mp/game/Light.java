/*
 * Stand-in for the Siemens phone API's Light (the backlight), which no registry serves: the
 * emulator has no backlight, so switching it on does nothing.
 */
package com.siemens.mp.game;

public class Light {

  public static void setLightOn() {
  }
}
