/*
 * A raw Hashtable that also keeps an ordered list of String keys. insert, remove and the sort
 * methods maintain that order, while put called directly skips it.
 */
package it.taldabex.congresso.sie2015.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class OrderedDictionary<K, T> extends Hashtable {

    private ArrayList<String> array = new ArrayList<String>();

    public Object remove(Object aKey){
        Object o = super.remove(aKey);
        array.remove(aKey);
        return(o);
    }

    public String toString() {
        String retStr = "[";
        for(int i=0; i < array.size(); i++) {
            if ( i == 0 ) {
                // Values are printed in key order: insert("b",2) then insert("a",1) gives "[2,1]",
                // and after sortByKeys it gives "[1,2]".
                retStr += this.get(array.get(i)).toString();
            } else {
                retStr += ","+this.get(array.get(i)).toString();
            }
        }
        retStr +="]";
        return(retStr);
    }

    public String keyAtIndex(int anIndex) {
        return(array.get(anIndex));
    }

    public void sortByKeys() {
        // The order is rebuilt from the whole key set, so keys added by a direct put are included
        // as well.
        ArrayList<String> sortable = new ArrayList<String>(this.keySet());
        Collections.sort(sortable);
        array = sortable;
    }

    public void sortWithComparator(Comparator<String> comparator) {
        ArrayList<String> sortable = new ArrayList<String>(this.keySet());
        Collections.sort(sortable, comparator);
        array = sortable;
    }

    public void insert(String aKey, T value) {
        // Only a key that is new goes into the order list, so inserting the same key twice
        // replaces its value but keeps its first position.
        if(this.get(aKey) == null) {
            array.add(aKey);
        }
        this.put(aKey, value);
    }

    public ArrayList<String> getOrderedKeys() {
        // This is the live list itself, so any change made to it changes the dictionary's order.
        return(array);
    }
}
