/*
 * A plain holder for one widget picker entry: a provider with its index in the provider list, or
 * only a label for an entry without a provider.
 */
package com.example.android.home;

import android.appwidget.AppWidgetProviderInfo;

/**
 * One entry of the widget picker: an installed provider and its position in the provider list,
 * or a launcher entry known only by its label.
 */
public class WidgetInfo {

    /**
     * Position of the provider in the list the picker was built from.
     */
    private int index;
    private AppWidgetProviderInfo info;
    private String label;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public AppWidgetProviderInfo getInfo() {
        return info;
    }

    public void setInfo(AppWidgetProviderInfo info) {
        this.info = info;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
