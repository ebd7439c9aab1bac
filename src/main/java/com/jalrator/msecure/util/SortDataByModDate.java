/*
 * Orders beans newest first by comparing ModDate as text in reverse, which follows time order only
 * when dates are written so that text order matches it.
 */
package com.jalrator.msecure.util;

import com.jalrator.msecure.data.ChildListDataBean;

import java.util.Comparator;

public class SortDataByModDate  implements Comparator<ChildListDataBean>{

    //Sort Data by Modified Date in descending order
    @Override
    public int compare(ChildListDataBean f1, ChildListDataBean f2) {
                int i=0;
            try{
            	String s1 = f1.ModDate;
                String s2 = f2.ModDate;
                
                // A null date sorts after a non-null one: null against "x" gives 1 - 0 = 1, and
                // two nulls give 0.
                if (s1 == null || s2 == null) {
                    i = (s1 == null ? 1 : 0) - (s2 == null ? 1 : 0);
                } else {
                    i=-s1.compareTo(s2);
                }
            }catch (Exception ex){}

        return i;
    }
}
