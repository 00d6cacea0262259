/*
 * Checked exception for a missing network; NO_CONNECTION's text can serve as the cause message.
 */
package it.taldabex.congresso.sie2015.Utils;

public class NoConnectionException extends Exception {
    public NoConnectionException(){
        super();
    }

    public NoConnectionException(String message, Throwable cause){
        super(message,cause);
    }

    public final static int NO_CONNECTION = 1;


}
