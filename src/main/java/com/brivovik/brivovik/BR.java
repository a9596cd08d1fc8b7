/*
 * Declares one static integer constant, _all, set to zero.
 */
package com.brivovik.brivovik;

/**
 * DataBinding用のdummy.
 */
public class BR {

    public static final int _all = 0;
}
