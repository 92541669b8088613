/*
 * Makes a file name from the current epoch time in milliseconds.
 */
package com.syvodor.tmpcamera;

import java.util.Date;

public class Random {
    static String genRandomName(){
        return String.valueOf(new Date().getTime());
    }
}
