package com.wellera.bean;

import java.util.ArrayList;
import java.util.ArrayList;

/** A chapter (unit) of the home practice list with its knowledge points once loaded. */
public class ChapterUnti {
    private String unitid;
    private String title;
    private boolean has;
    private ArrayList<KnowPoint> knowPoints;

    public String getUnitid() {
        return unitid;
    }

    public String getTitle() {
        return title;
    }

    public void setHas(boolean has) {
        this.has = has;
    }

    public ArrayList<KnowPoint> getKnowPoints() {
        return knowPoints;
    }

    public void setKnowPoints(ArrayList<KnowPoint> knowPoints) {
        this.knowPoints = knowPoints;
    }
}
