/*
 * One equalizer preset as a plain value object that mirrors a row of DbHandler's tbl_preset; its
 * fields are public and also reachable through getters and setters. It is Serializable, and since
 * every field is a primitive or a String, default serialization covers all of it. The switch
 * accessors are named is... yet return the int stored in the table rather than a boolean.
 */
package com.rp.audioearbudtest.equalizer.kk.equalizer.model;

import java.io.Serializable;

public class Presets implements Serializable {
    public int pos;
    public String nama;
    public int slider0, slider1, slider2, slider3, slider4;
    public int bbswitch, virswitch, loudswitch;
    public int bbslider, virslider;
    /**
     * Unlike the other sliders this is a float, though DbHandler stores it in an INTEGER column
     * and reads it back with getInt.
     */
    public float loudslider;
    /**
     * The device id this preset belongs to, matched against DbHandler's device_id column.
     */
    public String Ids;

    /**
     * Arguments follow the table's column order, not the field declaration order, so the switches
     * and effect sliders come before slider0 to slider4.
     */
    public Presets(int pos, String nama, int bbswitch, int virswitch, int loudswitch, int bbslider, int virslider, float loudslider, int slider0, int slider1, int slider2, int slider3, int slider4, String ids) {
        this.pos = pos;
        this.nama = nama;
        this.bbswitch = bbswitch;
        this.virswitch = virswitch;
        this.loudswitch = loudswitch;
        this.bbslider = bbslider;
        this.virslider = virslider;
        this.loudslider = loudslider;
        this.slider0 = slider0;
        this.slider1 = slider1;
        this.slider2 = slider2;
        this.slider3 = slider3;
        this.slider4 = slider4;
        Ids = ids;
    }

    /**
     * DbHandler.getAllData uses this constructor and fills each field through setters; until then
     * the numbers are 0 and the strings are null.
     */
    public Presets() {
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;
    }

    /**
     * Returns the stored int flag rather than a boolean, matching the INTEGER switch column.
     */
    public int isBbswitch() {
        return bbswitch;
    }

    public void setBbswitch(int bbswitch) {
        this.bbswitch = bbswitch;
    }

    public int isVirswitch() {
        return virswitch;
    }

    public void setVirswitch(int virswitch) {
        this.virswitch = virswitch;
    }

    public int isLoudswitch() {
        return loudswitch;
    }

    public void setLoudswitch(int loudswitch) {
        this.loudswitch = loudswitch;
    }

    public int getBbslider() {
        return bbslider;
    }

    public void setBbslider(int bbslider) {
        this.bbslider = bbslider;
    }

    public int getVirslider() {
        return virslider;
    }

    public void setVirslider(int virslider) {
        this.virslider = virslider;
    }

    public float getLoudslider() {
        return loudslider;
    }

    public void setLoudslider(float loudslider) {
        this.loudslider = loudslider;
    }

    public int getSlider0() {
        return slider0;
    }

    public void setSlider0(int slider0) {
        this.slider0 = slider0;
    }

    public int getSlider1() {
        return slider1;
    }

    public void setSlider1(int slider1) {
        this.slider1 = slider1;
    }

    public int getSlider2() {
        return slider2;
    }

    public void setSlider2(int slider2) {
        this.slider2 = slider2;
    }

    public int getSlider3() {
        return slider3;
    }

    public void setSlider3(int slider3) {
        this.slider3 = slider3;
    }

    public int getSlider4() {
        return slider4;
    }

    public void setSlider4(int slider4) {
        this.slider4 = slider4;
    }
}
