/*
 * Drives the scan LED pair through their sysfs brightness files. turnOnLeds writes 0 to red and 5
 * to green. turnOffLeds waits 40 ms and writes 0 to both. triggerLedsAsync runs the two in
 * sequence on a new thread that holds the lock, which produces one short green flash. The static
 * enabled flag, shared by every instance, turns all three methods into no-ops.
 */
package com.zebra.rfid.rfidmanager;

import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class LedController {

  private static LedController instance = null;

  private final ReentrantLock lock = new ReentrantLock();

  // for scan
  private String redLedPath = "/sys/class/leds/scan_red/brightness";
  private String greenLedPath = "/sys/class/leds/scan_green/brightness";

  /**
   * Set to 1 after a successful turn-on and to 0 after a turn-off; a failed write leaves it
   * unchanged.
   */
  static private int ledState;

  private static boolean enabled = true;

  public static LedController getInstance() {

    if (instance == null) {
      instance = new LedController();
    }

    return instance;
  }

  public void setEnabled(boolean enabled) {
    LedController.enabled = enabled;
  }

  public void turnOnLeds() {
    if (!enabled) {
      return;
    }

    // Each call opens its own writers, and both are closed however the call ends.
    try (FileWriter greenWriter = new FileWriter(greenLedPath);
         FileWriter redWriter = new FileWriter(redLedPath)) {
      redWriter.write("0");
      greenWriter.write("5");
      greenWriter.write("5");
      greenWriter.flush();
      greenWriter.close();
      redWriter.close();
      ledState = 1;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void turnOffLeds() {
    if (!enabled) {
      return;
    }

    try (FileWriter greenWriter = new FileWriter(greenLedPath);
         FileWriter redWriter = new FileWriter(redLedPath)) {
      // The pause comes before the zeros are written, so it sets roughly how long green stays lit
      // during an async flash.
      Thread.sleep(40);
      redWriter.write("0");
      redWriter.flush();
      greenWriter.write("0");
      greenWriter.flush();
      greenWriter.close();
      redWriter.close();
      ledState = 0;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  public void triggerLedsAsync() {

    if (!enabled) {
      return;
    }

    // While a flash is in progress the request is dropped rather than queued, so rapid taps give a
    // single flash.
    if (lock.isLocked()) {
      return;
    }

    new Thread(new Runnable() {
      public void run() {
        lock.lock();
        turnOnLeds();
        turnOffLeds();
        lock.unlock();
      }
    }).start();
  }
}
