/*
 * Declares an empty Sponsor class with no fields or methods.
 */
package it.icontact.android.dolomitilive2.util;

public class Sponsor {
}
