/*
 * Static helpers for the sync and the report screen. They read and write ints in named private
 * SharedPreferences, where a missing key reads as 0, and copy one file over channels. They also
 * unpack a zip archive into a folder, move unpacked files into the folders Tools reports, and load
 * an image from a URL into an ImageView. unzip and the image download log their IOExceptions
 * instead of throwing, so callers learn of a failure only by absent files or an unchanged view.
 */
package it.taldabex.congresso.sie2015.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import it.taldabex.congresso.sie2015.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File, preference and image helpers of the sync and the report screen.
 */
public class Wrench {

    public static int getIntPreferences(Context ctx, String key, String prefsName) {
        return ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setIntPreferences(Context ctx, String key, int value, String prefsName) {
        // commit writes synchronously, so the value is stored by the time this returns.
        ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * The destination's folder is made when missing.
     */
    public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        FileChannel in = new FileInputStream(source).getChannel();
        FileChannel out = new FileOutputStream(dest).getChannel();
        try {
            // Copies in.size() bytes, starting at position 0 of the destination. The finally block
            // closes both channels even when the transfer throws.
            out.transferFrom(in, 0, in.size());
        } finally {
            in.close();
            out.close();
        }
    }

    public static void unzip(Context ctx, String zipPath, String destDir) {
        // One buffer is reused for every entry, and each read fills at most 8192 bytes.
        byte[] buffer = new byte[8192];
        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            // getNextEntry positions the stream at that entry's data. The inner loop therefore
            // reads only the current entry, until read reports its end with -1.
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Directory entries only create the folder. File entries also create their
                // parents, so an archive that lists a file before its folder still unpacks.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                int len;
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
            }
            zis.close();
        } catch (IOException e) {
            Log.e("Unzip", zipPath, e);
        }
    }

    /**
     * Moves every file found under dir to where it is read: images to the mix folder, the rest
     * (the databases) to the data folder. Tools exists by now, since the sync made it.
     */
    public static void copyDirFilesRecur(String dir) {
        Tools t = Tools.getInstance(null);
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is missing or is not a directory, which ends this branch
        // of the walk quietly.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                copyDirFilesRecur(f.getPath());
                continue;
            }
            // Case-insensitive match on the extension. For example, a.PNG, b.jpg, c.jpeg and d.gif
            // go to the mix folder, and e.sqlite goes to the data folder.
            boolean image = f.getName().matches("(?i).*\\.(png|jpe?g|gif)$");
            File dest = new File(image ? t.getDataMixDir() : t.getDataDir(), f.getName());
            dest.getParentFile().mkdirs();
            // renameTo moves the file rather than copying it, so sub-folders are flattened into
            // one destination folder by file name.
            f.renameTo(dest);
        }
    }

    /**
     * Loads the image off the main thread, then shows it.
     */
    public static void downloadImageFromURL(final String url, final ImageView imageView) {
        // The URL is read on a new thread because network I/O is not allowed on the main thread.
        // post hands the decoded bitmap back to the view's UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for bytes it cannot decode, and that null is what
                    // the view then gets.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.e("Image download", url, e);
                }
            }
        }).start();
    }
}
