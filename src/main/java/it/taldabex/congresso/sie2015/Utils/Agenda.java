/*
 * Keeps, for each database id, a map from report id to AgendaData, and persists the whole nested
 * Hashtable by Java serialization in one file named agenda in the app's files folder. The
 * constructor reads that file when it exists. On an I/O or class error the constructor keeps the
 * empty map. Every lookup and edit goes through of(db), and changes reach the disk only when save
 * is called.
 */
package it.taldabex.congresso.sie2015.Utils;

import android.content.Context;

import it.taldabex.congresso.sie2015.Database.AgendaData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * The user's agenda: reports kept per database, by report id. save writes it to the app's files
 * folder and the constructor reads it back.
 */
public class Agenda {

    private static final String FILE_NAME = "agenda";

    /**
     * Outer key: database id. Inner key: the report id that AgendaData.getReportId gives.
     */
    private Hashtable<String, Hashtable<String, AgendaData>> entries = new Hashtable<String, Hashtable<String, AgendaData>>();

    public Agenda(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                entries = (Hashtable<String, Hashtable<String, AgendaData>>) in.readObject();
                in.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For an unknown db this creates and stores an empty inner map. Read-only calls such as
     * isInAgenda therefore also add an entry, and no caller ever gets a null inner map.
     */
    private Hashtable<String, AgendaData> of(String db) {
        if (!entries.containsKey(db)) {
            entries.put(db, new Hashtable<String, AgendaData>());
        }
        return entries.get(db);
    }

    public boolean isInAgenda(String reportId, String db) {
        return of(db).containsKey(reportId);
    }

    public AgendaData getFromAgenda(String reportId, String db) {
        return of(db).get(reportId);
    }

    public void insertInAgenda(AgendaData data, String db) {
        // A second insert with the same report id replaces the earlier data.
        of(db).put(data.getReportId(), data);
    }

    public void removeFromAgenda(String reportId, String db) {
        of(db).remove(reportId);
    }

    public void save(Context context) {
        try {
            // Rewrites the whole file with the entries of every database, not just one.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)));
            out.writeObject(entries);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String toPrint(String db) {
        return of(db).values().toString();
    }
}
