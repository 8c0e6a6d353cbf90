/*
 * Declares an empty class with no fields or methods.
 */
package com.android.yesicity.model;

public class NavigationItem {

}
