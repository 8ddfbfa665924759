/*
 * Holds one global static flag, false until something sets it.
 */
package com.hn.TigoSafety.butonpanico;

public class tests {

    public static boolean test = false;
}
