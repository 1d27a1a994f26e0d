package com.calbeza.util;

import com.calbeza.customawt.event.MPEvent;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionListener;

/**
 *Notifies its listeners every time interval given in
 *millisec while enabled.
 *Works as a separate thread.
 */
public class Timer extends Thread {
//setStop - set true => stop after notify
  private volatile boolean m_bStop;
//enabled if true, disabled if false (dont notify listeners)
  private volatile boolean m_bEnabled;
  private ActionListener m_ActionListener;
//in millisec
  private int m_iInterval;

  public Timer(String strName, int iInterval) {
    super.setName(strName);
    this.m_iInterval = iInterval;
  }

  public void removeActionListener(ActionListener l) {
    m_ActionListener = AWTEventMulticaster.remove(m_ActionListener, l);
  }

  /**
   * The argument is ignored, and any call stops the loop after the current sleep.
   */
  public void setStop(boolean bStop) {
    this.m_bStop = true;
  }

  public void addActionListener(ActionListener l) {
    m_ActionListener = AWTEventMulticaster.add(m_ActionListener, l);
  }

  private void notifyListeners() {
    if (m_ActionListener != null)
      m_ActionListener.actionPerformed(new MPEvent(this,1900,getName()));
  }

  /**
   * Each tick notifies listeners on this thread and then sleeps m_iInterval ms. The period is
   * therefore the interval plus the time the listeners take. Exceptions from listeners or from the
   * sleep are swallowed.
   */
  public void run() {
    while (!m_bStop) {
      try {
        if (m_bEnabled) {
          notifyListeners();
        }
        sleep(m_iInterval);
      }
      catch (Exception ie) {}
    }
  }
  /**
  * If true - Timer performed events.
  * @param b boolean
  */
  public void setEnabled(boolean b) {
    m_bEnabled = b;
  }
  //return true if timer is enabled
  public boolean getEnabled() {
    return m_bEnabled;
  }
}
