/*
 * Stand-in for the Bar of the HoloGraph chart library, which no registry here serves: one bar of
 * a BarGraph, with its colour, value and the label drawn above it. Written from the app's calls.
 */
package com.echo.holographlibrary;

public class Bar {
    int color;
    float value;
    String valueString = "";

    public void setColor(int color) {
        this.color = color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }
}
