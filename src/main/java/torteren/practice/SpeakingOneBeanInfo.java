/*
 * Declares bean info for SpeakingOne that keeps every SimpleBeanInfo default.
 */
package torteren.practice;

import java.beans.SimpleBeanInfo;

public class SpeakingOneBeanInfo extends SimpleBeanInfo
{
}
