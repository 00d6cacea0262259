/*
 * Callback interface that receives the new int position when a page changes.
 */
package it.taldabex.congresso.sie2015.Utils;

public interface PagerListener {
    void onPageChange(int position);
}
