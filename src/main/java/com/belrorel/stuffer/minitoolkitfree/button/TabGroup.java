/*
 * Holds a set of TabButtons so that pressing one can deactivate all of them and so they share one
 * size, with headerSize split evenly among the tabs.
 */
package com.belrorel.stuffer.minitoolkitfree.button;

import java.util.HashSet;
import java.util.Set;

public class TabGroup {

    /**
     * HashSet, so iteration order is unspecified and adding the same tab twice stores it once.
     */
    private Set<TabButton> tabs = new HashSet<TabButton>();

    public void addTab(TabButton tab){
        tab.setTabGroup(this);
        tabs.add(tab);
    }

    /**
     * Landscape: each tab gets headerSize/count as height and 0.75 of that as width; portrait:
     * headerSize/count as width and half of it as height. E.g. 4 tabs, 800: landscape 150 by 200,
     * portrait 200 by 100.
     */
    public void setDimensions(int headerSize, boolean landScapeMode){
        int otherDimension;
        int bigDimension;
        if(landScapeMode)
        {
            otherDimension = headerSize/tabs.size();
            bigDimension = (int)(otherDimension*0.75);
        }
        else
        {
            bigDimension = headerSize/tabs.size();
            otherDimension = bigDimension/2;
        }

        for(TabButton tab:tabs){
            tab.setDimensions(bigDimension, otherDimension);
        }
    }

    public void disableAll(){
        for(TabButton tab:tabs){
            tab.disable();
        }
    }
}
