/*
 * Holds one row of the infos table. The constructor copies each column from a cursor already
 * positioned on that row, and the values never change afterwards.
 */
package it.taldabex.congresso.sie2015.Database;

import android.database.Cursor;

/**
 * A row of the top menu.
 */
public class InfoData {

    private final String title;
    private final String buttonType;
    private final String arg;
    private final String link;
    private final String content;
    private final String buttonColor;
    private final String textColor;
    private final String image;
    private final String imageRetina;

    /**
     * Package-private, so only code in this package builds it; DbUtils.text throws
     * IllegalArgumentException for a missing column, so the row must have all nine columns.
     */
    InfoData(Cursor c) {
        title = DbUtils.text(c, "title");
        buttonType = DbUtils.text(c, "button_type");
        arg = DbUtils.text(c, "arg");
        link = DbUtils.text(c, "link");
        content = DbUtils.text(c, "content");
        buttonColor = DbUtils.text(c, "button_color");
        textColor = DbUtils.text(c, "text_color");
        image = DbUtils.text(c, "image");
        imageRetina = DbUtils.text(c, "image_retina");
    }

    public String getTitle() {
        return title;
    }

    public String getButtonType() {
        return buttonType;
    }

    public String getArg() {
        return arg;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getImage() {
        return image;
    }

    public String getImageRetina() {
        return imageRetina;
    }

    /**
     * Button type first, then the title, separated by one space, as in "link Program".
     */
    public String toString() {
        return buttonType + " " + title;
    }
}
