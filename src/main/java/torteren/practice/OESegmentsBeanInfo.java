/*
 * Empty bean info, so introspection falls back to SimpleBeanInfo's defaults.
 */
package torteren.practice;

import java.beans.SimpleBeanInfo;

public class OESegmentsBeanInfo extends SimpleBeanInfo
{  
}
