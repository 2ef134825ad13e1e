/*
 * Maps binder class names to one shared instance of each of two binders, filled once when the
 * class loads; unknown names return null.
 */
package com.cisco.bce.ui.filter2;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for MenuItemBinders
 * 
 *
 */
class BinderRegistry {
    
    private static Map<String, MenuItemBinder> binders = new HashMap<>();
    static {
        binders.put(RemoveFilterBinder.class.getName(), 
            new RemoveFilterBinder());
        
        binders.put(FilterLocalBinder.class.getName(), 
            new FilterLocalBinder());        
    }
    
    static MenuItemBinder getBinder(String name) {
        return binders.get(name);
    }

}
