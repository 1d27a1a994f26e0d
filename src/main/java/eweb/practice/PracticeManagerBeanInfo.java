/*
 * Leaves PracticeManager's bean information to SimpleBeanInfo's defaults.
 */
package eweb.practice;

import java.beans.SimpleBeanInfo;

public class PracticeManagerBeanInfo extends SimpleBeanInfo
{
}
