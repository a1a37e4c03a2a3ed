/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.rp.audioearbudtest.equalizer.kk;

public class DataBindingTriggerClass {
}
