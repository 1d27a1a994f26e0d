package torteren.practice;

import java.beans.SimpleBeanInfo;

/**

<p>SeqSentencesBeanInfo is bean info for SeqSentences.

*/

public class SeqSentencesBeanInfo extends SimpleBeanInfo{
}
