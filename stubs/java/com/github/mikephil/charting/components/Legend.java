// Stand-in for MPAndroidChart (not served here): a plain line chart with the library's names.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
