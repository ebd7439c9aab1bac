/*
 * Reverses EncodeColumnName.SetValue by turning each "__" back into "%" and URL-decoding, so
 * "a__2Eb c" becomes "a%2Eb c" and then "a.b c".
 */
package com.jalrator.msecure.util;

import com.jalrator.msecure.data.SpecialCharacters;

import java.net.URLDecoder;
import java.util.ArrayList;

public class DecodeColumnName {
	public static String GetValue(String ColumnName){
		String decodedStr=ColumnName;
		
		ArrayList<SpecialCharacters> Obj=EncodeColumnName.GetSpecialCharacters(false);
		for(int i=0;i<Obj.size();i++){
			decodedStr=decodedStr.replace(Obj.get(i).hexavalue,Obj.get(i).character);
		}
		decodedStr=decodedStr.replace("__", "%");
		
		try{
			// If decoding throws, the string with "%" already restored is returned.
			decodedStr=URLDecoder.decode(decodedStr);
		}catch(Exception e){}
		
		return decodedStr;
	}
}
