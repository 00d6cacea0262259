/*
 * Names distinct int codes from 0 to 21, with 3 left unassigned, so that a caller can use them
 * wherever an int such as FragmentsListener's fragmentType is expected. Because no two codes share
 * a value, a switch over them never matches two constants at once.
 */
package it.taldabex.congresso.sie2015.Utils;

public class FragmentsListenerConstants {

    public final static int SPONSOR_LIST = 0;
    public final static int SPONSOR_DETAIL = 1;
    public final static int SPONSOR_MAP = 2;
    public final static int SCIENTIFIC_PROGRAM = 4;
    public final static int SESSIONS_LIST = 5;
    public final static int SESSION_DETAIL = 6;
    public final static int REPORT_DETAIL = 7;
    public final static int SPEAKERS_LIST = 8;
    public final static int AGENDA = 9;
    public final static int POI_LIST = 10;
    public final static int POI_MAP = 11;
    public final static int GENERAL_INFO_LIST = 12;
    public final static int GENERAL_INFO_DETAIL = 13;
    public final static int OTHER = 14;
    public final static int SPONSOR_EMAIL = 15;
    public final static int SPONSOR_TEL = 16;
    public final static int SPONSOR_WEB = 17;
    public final static int SPONSOR_MAP_DESTROY = 18;
    public final static int GO_HOME = 19;
    public final static int GLOBAL_SEARCH= 20;
    public final static int ATTI_ONLINE= 21;
}
