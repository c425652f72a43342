// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the key of the
// data set colours. The app switches it off; these charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
