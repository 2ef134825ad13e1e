/*
 * BaseTask subclass that carries a MenuItem; the setter returns this task, so it can be chained
 * before the task runs.
 */
package com.cisco.bce.ui.menuitem;

import android.view.MenuItem;

import com.cisco.bce.applicationController.task.BaseTask;

public class MenuItemAction extends BaseTask {

    private MenuItem menuItem;

    public MenuItemAction() { }
    
    public MenuItemAction setMenuItem(MenuItem item) {
        this.menuItem= item;
        return this;
    }
    
    public MenuItem getMenuItem() {
        return this.menuItem;
    }
    
}
