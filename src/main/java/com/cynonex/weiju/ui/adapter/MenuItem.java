package com.cynonex.weiju.ui.adapter;

/**
 * One entry of a menu (drawer, life and discovery lists): an id the screen dispatches on, local
 * icon, text, tip and background resources, and the name, tip, icon URL and link the server may
 * send instead. Texts given as strings win over their resource ids.
 */
public class MenuItem {

    private int mID;
    private int mIconID;
    private int mTextID;
    private int mTipID;
    private int mBgID;
    private String mName;
    private String mTip;
    private String mIconUrl;
    private String mJumpUrl;

    public MenuItem() {
    }

    public MenuItem(int iconID, String name, int id) {
        mIconID = iconID;
        mName = name;
        mID = id;
    }

    public int getID() {
        return mID;
    }

    public void setID(int id) {
        mID = id;
    }

    public int getIconID() {
        return mIconID;
    }

    public void setIconID(int iconID) {
        mIconID = iconID;
    }

    public int getTextID() {
        return mTextID;
    }

    public void setTextID(int textID) {
        mTextID = textID;
    }

    public int getTipID() {
        return mTipID;
    }

    public void setTipID(int tipID) {
        mTipID = tipID;
    }

    public int getBgID() {
        return mBgID;
    }

    public void setBgID(int bgID) {
        mBgID = bgID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTip() {
        return mTip;
    }

    public void setTip(String tip) {
        mTip = tip;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        mJumpUrl = jumpUrl;
    }
}
