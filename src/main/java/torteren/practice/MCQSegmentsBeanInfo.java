/*
 * Bean info for MCQSegments, adding nothing to SimpleBeanInfo's defaults.
 */
package torteren.practice;

import java.beans.SimpleBeanInfo;

public class MCQSegmentsBeanInfo extends java.beans.SimpleBeanInfo {

}
