/*
 * Declares an empty interface with no constants or methods; the barcode scanner activity
 * implements it.
 */
package com.weltatia.ks.m4.scanner;

public interface ZBarConstants {
}
