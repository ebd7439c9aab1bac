/*
 * Encodes a column name by URL-encoding it, replacing "_", ".", "-" and "*" with "__" plus their
 * hex code, turning the encoder's "+" back into a space and each "%" into "__". For example, "a.b
 * c" becomes "a.b+c", then "a__2Eb+c", then "a__2Eb c".
 */
package com.jalrator.msecure.util;

import com.jalrator.msecure.data.SpecialCharacters;

import java.net.URLEncoder;
import java.util.ArrayList;

public class EncodeColumnName 
{
	public static String SetValue(String ColumnName)
	{
		String EncodedValue=URLEncoder.encode(ColumnName);
		ArrayList<SpecialCharacters> Obj=GetSpecialCharacters(true);
		// "_" is replaced first, because running it after the others would re-encode the "__" they
		// insert.
		for(int i=0;i<Obj.size();i++)
		{
			EncodedValue=EncodedValue.replace(Obj.get(i).character,Obj.get(i).hexavalue);
		}
		EncodedValue=EncodedValue.replace("+", " ");
		EncodedValue=EncodedValue.replace("%", "__");
		
		return EncodedValue;
	}
	/**
	 * Only true fills the table; with false the list is empty.
	 */
	public static ArrayList<SpecialCharacters> GetSpecialCharacters(boolean IsEncrypt) 
	{
		ArrayList<SpecialCharacters> Obj=new ArrayList<SpecialCharacters>();
		
		if(IsEncrypt)
		{
			SpecialCharacters ob;
			ob=new SpecialCharacters();
			ob.character="_";
			ob.hexavalue="__5F";
			Obj.add(ob);
			
			ob=new SpecialCharacters();
			ob.character=".";
			ob.hexavalue="__2E";
			Obj.add(ob);
			
			ob=new SpecialCharacters();
			ob.character="-";
			ob.hexavalue="__2D";
			Obj.add(ob);
			
			ob=new SpecialCharacters();
			ob.character="*";
			ob.hexavalue="__2A";
			Obj.add(ob);
		}	
		return Obj;
	}
}
