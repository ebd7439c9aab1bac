/*
 * Orders beans by description, ignoring case, with a null description sorted as an empty string.
 */
package com.jalrator.msecure.util;

import com.jalrator.msecure.data.ChildListDataBean;

import java.util.Comparator;

public class SortData  implements Comparator<ChildListDataBean>{

    //Sort Data by Description
    @Override
    public int compare(ChildListDataBean f1, ChildListDataBean f2) {
                int i=0;
            // Any exception, such as from a null bean, makes the pair compare as equal.
            try{
            	String s1 = f1.description == null ? "" : f1.description.toLowerCase();
                String s2 = f2.description == null ? "" : f2.description.toLowerCase();
                
                i=s1.compareTo(s2);
            }catch (Exception ex){}

        return i;
    }
}
