/*
 * Serializable holder of two parallel arrays, answer strings and Word entries, which the getters
 * return uncopied.
 */
package torteren.practice;

import com.calbeza.customawt.text.Word;

import java.io.Serializable;

public class ClozeWholeUserState implements Serializable {
	String[] sAnswers;
	Word[] BaseWords;
	
	/**
	 * Both arrays start with n null slots.
	 */
	public ClozeWholeUserState(int n){
		BaseWords = new Word[n];
		sAnswers = new String [n];
	}
	
	public String[] getAnswers(){
		return sAnswers;
	}
	
	public Word[] getUserActivity(){
		return BaseWords;
	}
	
}
