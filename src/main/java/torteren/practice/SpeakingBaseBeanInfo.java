/*
 * Declares bean info for SpeakingBase that keeps every SimpleBeanInfo default.
 */
package torteren.practice;

import java.beans.SimpleBeanInfo;

public class SpeakingBaseBeanInfo extends SimpleBeanInfo
{
}
