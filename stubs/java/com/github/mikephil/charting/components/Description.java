// Stand-in for MPAndroidChart's chart description (no text is drawn by the plain charts).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
