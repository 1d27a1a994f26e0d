package torteren.practice;

import java.beans.SimpleBeanInfo;

/**
 * MCQWholeBeanInfo class
 * 
 */
public class MCQWholeBeanInfo extends SimpleBeanInfo
   {
   }
