package torteren.practice;

import java.beans.SimpleBeanInfo;

/**
 * BeanInfo for the SeqImages class
 */
public class SeqImagesBeanInfo extends SimpleBeanInfo {

}
