/* Stand-in for the chart library's Bar, which no registry here serves: one bar of a BarGraph. */
package com.echo.holographlibrary;

public class Bar {
    int color;
    float value;
    String valueString;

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
