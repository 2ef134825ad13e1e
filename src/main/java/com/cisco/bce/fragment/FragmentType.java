/*
 * Maps each compose mode to a MenuHandler class name and builds a handler for a mode by
 * reflection. createFragment loads the class by name and calls its no-argument constructor. Any
 * reflection failure is logged through the app component, and the method then returns null.
 */
package com.cisco.bce.fragment;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.fragment.action.DraftMenuHandler;
import com.cisco.bce.fragment.action.ForwardMenuHandler;
import com.cisco.bce.fragment.action.MenuHandler;
import com.cisco.bce.fragment.action.NewMessageMenuHandler;
import com.cisco.bce.fragment.action.ReplyActionHandler;
import com.cisco.bce.fragment.action.ReplyMenuHandler;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Compose types, each naming the handler class it creates.
 */
public enum FragmentType {

    DRAFT( DraftMenuHandler.class.getName() ),
    NEW( NewMessageMenuHandler.class.getName() ) ,
    REPLY( ReplyActionHandler.class.getName() ) ,
    REPLY_ALL( ReplyMenuHandler.class.getName() ),
    FORWARD( ForwardMenuHandler.class.getName() );

    /**
     * Fully qualified class name; the class needs an accessible no-argument constructor for
     * newInstance to succeed.
     */
    private String className;

    private FragmentType( final String className ) {
        this.className = className;
    }

    public MenuHandler createFragment() {
        // failures are logged and yield null
        Class clazz = null;
        try {
            clazz = Class.forName( this.className );
        }catch ( final ClassNotFoundException e ) {
            ApplicationContext.getAppComponent().onMessage( ComposeFragment.class.getName() + ".create: " + ExceptionUtils.getFullStackTrace( e ) );
        }

        MenuHandler fragment = null;
        try {
            // A failed lookup leaves clazz null, so instantiation is skipped and null is returned.
            if ( null != clazz ) {
                // The named class must be a MenuHandler subtype for this cast to hold.
                fragment = (MenuHandler) clazz.newInstance();
            }
        } catch ( final InstantiationException e ) {
            ApplicationContext.getAppComponent().onMessage( ComposeFragment.class.getName() + ".create: " + ExceptionUtils.getFullStackTrace( e ) );
        } catch ( IllegalAccessException e ) {
            ApplicationContext.getAppComponent().onMessage( ComposeFragment.class.getName() + ".create: " + ExceptionUtils.getFullStackTrace( e ) );
        }

        return fragment;
    }
}
