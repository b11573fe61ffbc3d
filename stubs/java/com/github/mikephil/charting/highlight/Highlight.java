// Stand-in for MPAndroidChart's highlight: one highlighted value (the plain charts draw none).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
