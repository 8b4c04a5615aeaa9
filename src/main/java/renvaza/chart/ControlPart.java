package renvaza.chart;

import renvaza.VisuPage;

public class ControlPart implements Cloneable {
    public ControlPart(VisuPage page) {
    }
}
