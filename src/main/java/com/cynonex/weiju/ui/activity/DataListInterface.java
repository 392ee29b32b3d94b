/*
 * Two callbacks: show one item's details, or show the whole list.
 */
package com.cynonex.weiju.ui.activity;

public interface DataListInterface {

    public void showDetails(Object data);

    public void showDataList();
}
