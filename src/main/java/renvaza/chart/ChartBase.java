package renvaza.chart;

import renvaza.VisuPage;

public class ChartBase extends ControlPart {
    public ChartBase(VisuPage page) {
        super(page);
    }
}
