/*
 * One speakers row, its name and photo, read once from a positioned cursor; toString gives the
 * name so a list of speakers joins into text.
 */
package it.taldabex.congresso.sie2015.Database;

import android.database.Cursor;

public class SpeakerData {

    private final String name;
    private final String image;

    SpeakerData(Cursor c) {
        name = DbUtils.text(c, "name");
        image = DbUtils.text(c, "image");
    }

    public String getName() {
        return name;
    }

    /**
     * The photo's address, "" when there is none.
     */
    public String getImage() {
        return image;
    }

    public String toString() {
        return name;
    }
}
