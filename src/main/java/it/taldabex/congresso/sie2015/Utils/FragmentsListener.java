/*
 * Callback interface taking an int type code and an untyped payload object.
 */
package it.taldabex.congresso.sie2015.Utils;

public interface FragmentsListener {
    void onFragmentInteraction(int fragmentType, Object data);
}
