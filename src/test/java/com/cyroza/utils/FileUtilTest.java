/*
 * Robolectric tests of FileUtil's text-file helpers on files under the app cache folder. Writes
 * append, reads return the whole text, line counts include blank lines, and deleteFileContent
 * drops leading lines and rewrites the rest. Missing files and folders, nested folders and a
 * folder path without a trailing slash are covered too.
 */
package com.cyroza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private final String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/logs/";

    @Test
    public void appendsReadsTrimsAndCountsLines() {
        FileUtil.writeToFile("a b\n", dir, "f.txt");
        FileUtil.writeToFile("second\n\nthird\n", dir, "f.txt");
        assertEquals("a b\nsecond\n\nthird\n", FileUtil.getFileContent(dir, "f.txt"));
        // The blank line between second and third counts, which makes four lines.
        assertEquals(4, FileUtil.getLineNumber(dir, "f.txt"));
        assertEquals("a b", FileUtil.getFileFirstLineContent(dir, "f.txt"));

        // Deleting one line removes a b and also the blank line that followed it.
        FileUtil.deleteFileContent(dir, "f.txt", 1);
        assertEquals("second\nthird\n", FileUtil.getFileContent(dir, "f.txt"));
        FileUtil.writeToFile("x y\n", dir, "f.txt");
        // Deleting zero lines still rewrites the file: x y comes back as xy, with its space gone.
        FileUtil.deleteFileContent(dir, "f.txt", 0);
        assertEquals("second\nthird\nxy\n", FileUtil.getFileContent(dir, "f.txt"));
        // A count past the number of lines empties the file.
        FileUtil.deleteFileContent(dir, "f.txt", 9);
        assertEquals("", FileUtil.getFileContent(dir, "f.txt"));
        assertEquals(0, FileUtil.getLineNumber(dir, "f.txt"));
    }

    @Test
    public void missingFilesAndFoldersEdgeCases() {
        assertEquals(0, FileUtil.getLineNumber(dir, "none.txt"));
        assertEquals("", FileUtil.getFileFirstLineContent(dir, "none.txt"));
        FileUtil.deleteFileContent(dir, "none.txt", 1);
        // Reading a file in a missing folder creates both the folder and the file, and returns an
        // empty string.
        assertEquals("", FileUtil.getFileContent(dir + "new/", "made.txt"));
        assertTrue(new File(dir + "new/made.txt").exists());

        // The nested folders a and b are created on the first write.
        FileUtil.writeToFile("kept", dir + "a/b/", "f.txt");
        assertEquals(1, FileUtil.getLineNumber(dir + "a/b/", "f.txt"));
        // The folder has no trailing slash, so folder and name are joined as cf.txt inside dir.
        FileUtil.writeToFile("beside", dir + "c", "f.txt");
        assertEquals("beside", FileUtil.getFileFirstLineContent(dir, "cf.txt"));
    }
}
