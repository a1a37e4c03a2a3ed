/*
 * Holds the data-binding variable ids; its only entry is _all, equal to 0.
 */
package com.rp.audioearbudtest.equalizer.kk;

public class BR {
  public static final int _all = 0;
}
