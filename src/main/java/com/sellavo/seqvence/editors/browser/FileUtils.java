/*
 * Static helpers for paths and files. Long names carry a two-letter prefix and a colon, "as" for
 * assets, "fi" for files and "nn" otherwise, which addPrefix adds and getPrefix and stripPrefix
 * take off; readBytes uses the prefix to read from the AssetManager or the file system. Other
 * helpers split names, find a free numbered file name, copy streams and build the root location
 * entries. NIL_PATH and ASSETS_PATH are marker strings that BrowserEngine and BrowserView compare
 * paths against.
 */
package com.sellavo.seqvence.editors.browser;

import android.content.res.AssetManager;
import android.os.Environment;

import com.sellavo.seqvence.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {

    public static final String NIL_PATH = "files98b4f18b1a3e";
    public static final String ASSETS_PATH = "files7cffee04b571";

    /**
     * Kind numbers match BrowserEngine.getLocationKind; for example kind 1 with "/x/a.mid" gives
     * "fi:/x/a.mid".
     */
    public static final String addPrefix(int kind, String path) {

        return (kind == 2 ? "as" : kind == 1 ? "fi" : "nn") + ":" + path;
    }

    public static boolean isAssetPath(String path){

        return path.startsWith("as:");
    }

    public static boolean isFilePath(String path) {

        return path.startsWith("fi:");
    }

    /**
     * Tries prefix01, prefix02 and so on until root/prefixNN.ext does not exist, and returns that
     * name without folder or extension. Example: with "Track01.mid" present and "Track02.mid"
     * absent, it returns "Track02"; past 99 the number simply grows, as in "Track100".
     */
    public static String uniqueName(String root, String prefix, String ext) {

        int count = 1;

        for(;;) {
            String trackname = prefix +String.format("%02d", count);
            String filePath = root + File.separator + trackname + "." + ext;
            File file = new File(filePath);
            if (!file.exists())
                return trackname;

            ++count;
        }
    }

    /**
     * A name without a slash gives an empty string, not the name itself.
     */
    public static String getFileName(final String longName) {

        String name;

        int delimiter = longName.lastIndexOf('/');
        if(delimiter >= 0)
            name = longName.substring(delimiter+1);
        else
            name = "";

        return name;
    }

    /**
     * A dot at index 0 counts as no extension, so ".mid" gives "".
     */
    public static String getFileExtension(final String longName) {

        String extension;

        int delimiter = longName.lastIndexOf('.');
        if(delimiter > 0)
            extension = longName.substring(delimiter+1);
        else
            extension = "";

        return extension;
    }

    /**
     * Unlike getFileExtension, a dot at index 0 still splits, so ".mid" gives ""; a name without a
     * dot also gives "".
     */
    public static String stripExtension(final String longName) {

        String name;

        int delimiter = longName.lastIndexOf('.');
        if(delimiter >= 0)
            name = longName.substring(0, delimiter);
        else
            name = "";

        return name;
    }

    /**
     * Example: "/a/b/song.mid" gives "song"; a name with no slash gives "".
     */
    public static String getNameWithoutExtension(String longName){

        String str = getFileName(longName);
        return stripExtension(str);
    }

    /**
     * Expects the three characters "xx:" that addPrefix writes; a string shorter than three
     * characters throws.
     */
    public static String stripPrefix(String longName) {

        return longName.substring(3);
    }

    public static String getPrefix(String longName) {

        return longName.substring(0, 2);
    }

    /**
     * Null gives false; otherwise the name must carry a prefix, which is dropped before the check.
     */
    public static boolean exists(String name) {

        boolean res;

        if(name == null)
            res = false;
        else {
            name = stripPrefix(name);
            File file = new File(name);
            res = file.exists();
        }

        return res;
    }

    /**
     * Overwrites the file; failures are printed, not thrown, so the caller cannot tell.
     */
    public static void writeBytes(String path, byte[] info)
    {
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(info);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null on any IOException; both streams are closed in finally, and errors while
     * closing are ignored.
     */
    public static byte[] readBytes(final String longName, AssetManager assetManager) {

        byte[] result = null;

        InputStream stream = null;
        ByteArrayOutputStream out = null;

        try {
            String prefix = getPrefix(longName);
            String name = stripPrefix(longName);

            if(prefix.equals("as"))
                stream = assetManager.open(name);
            else
                stream = new FileInputStream(name);

            out = new ByteArrayOutputStream(8192);

            copyStream(stream, out);
            result = out.toByteArray();

        } catch (IOException ioex) {


        } finally {
            try {

                if(stream != null)
                    stream.close();

                if(out != null)
                    out.close();
            }
            catch (IOException ex) {
                // do nothing
            }
        }

        return result;
    }

    static final int BUFFER_SIZE = 1024;

    /**
     * Copies in chunks of BUFFER_SIZE until read returns -1, and closes neither stream.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[BUFFER_SIZE];

        int bytes_read;
        while (true) {
            bytes_read = input.read(buffer);
            if (bytes_read == -1) break;
            output.write(buffer, 0, bytes_read);
        }
    }

    /**
     * Appends type-4 root entries: primary storage always, with its own icon; Downloads, Music and
     * Documents only when those folders exist.
     */
    public static void addStorageLocations(List<BrowserItem> browserItems) {

        String primarySDCard = Environment.getExternalStorageDirectory().getAbsolutePath();

        browserItems.add(new BrowserItem("Storage", primarySDCard, 4, R.drawable.ic_sd_storage_black_24dp));

        // Downloads
        File downloadDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);

        if(downloadDirectory.exists())
            browserItems.add(new BrowserItem("Downloads", downloadDirectory.getAbsolutePath(), 4));

        // Music
        File musicDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC);
        if(musicDirectory.exists())
            browserItems.add(new BrowserItem("Music", musicDirectory.getAbsolutePath(), 4));

        // Documents
        File documentDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS);
        if(documentDirectory.exists())
            browserItems.add(new BrowserItem("Documents", documentDirectory.getAbsolutePath(), 4));
    }
}
