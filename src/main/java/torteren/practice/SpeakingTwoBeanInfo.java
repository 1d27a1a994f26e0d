/*
 * Empty SimpleBeanInfo subclass, so introspection falls back to reflection-based defaults.
 */
package torteren.practice;

import java.beans.SimpleBeanInfo;

public class SpeakingTwoBeanInfo extends SimpleBeanInfo
{

  public SpeakingTwoBeanInfo()
  {
  }
}
