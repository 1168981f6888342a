/*
 * A mutable slice: value is an int whose share of the circle is value divided by the chart's
 * maxValue, and color is an ARGB int passed to Paint.setColor.
 */
package cn.obsaren.energon.reslib.widget.chart;

/**
 * One slice of a MagnificentChart: its value counts against the chart's max value.
 */
public class ChartItem {

    public String title;
    public int value;
    public int color;

    public ChartItem(String title, int value, int color) {
        this.title = title;
        this.value = value;
        this.color = color;
    }
}
