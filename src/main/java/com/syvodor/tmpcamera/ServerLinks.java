/*
 * Shared static folder paths that QuickEctions prefixes to share names.
 */
package com.syvodor.tmpcamera;

public class ServerLinks {


    public static String defaultSaveFolder;
    public static String tmpShareSave;

}
