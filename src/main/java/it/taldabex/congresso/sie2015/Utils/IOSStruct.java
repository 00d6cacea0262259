/*
 * Generic contract for values that can be reset, checked, overwritten and cloned.
 */
package it.taldabex.congresso.sie2015.Utils;

public interface IOSStruct<T> {
    T reset();
    boolean isResetted();
    T setValues(T values);
    T clone();
}
