package com.cisco.bce.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.cisco.bce.applicationController.ApplicationContext;

import java.util.Hashtable;
import java.util.Map;

/**
 * Base fragment that keeps registered components and gives access to
 * resources and shared preferences.
 */
public abstract class BaseFragment extends Fragment implements ContextProvider {

    /**
     * Keyed by class name, so one component per class; registering again replaces the earlier one.
     */
    private Map components = new Hashtable();

    /**
     * Returns the component registered for the given class.
     */
    public Component2 getComponent(Class clazz) {
        // Null when nothing is registered for the class.
        return (Component2) components.get(clazz.getName());
    }

    /**
     * Returns a formatted quantity string from the resources.
     *
     * @param i Int
     * @param j Int
     * @param aobj Object[]
     * @return String
     */
    @Override
    public String formatString(int i, int j, Object... aobj) {
        return getResources()
                .getQuantityString(i, j, aobj);
    }

    /**
     * Registers a component under the name of the given class.
     */
    public void registerComponent(Component2 component2, Class clazz) {
        // A null component cannot be stored in a Hashtable.
        components.put(clazz.getName(), component2);
    }

    /**
     * Returns a string array from the resources.
     */
    @Override
    public String[] getStringArray2(final int i) {
        return getResources().getStringArray(i);
    }

    /**
     * Returns a boolean from the resources.
     *
     * @param i Int
     * @return boolean
     */
    @Override
    public boolean getBoolean2(int i) {
        return getResources().getBoolean(i);
    }

    /**
     * Always returns the application's private preferences; the given name and mode are ignored.
     */
    @Override
    public SharedPreferences getSharedPreferences(String s, int i) {
        // Every caller shares one private file named after ApplicationContext, whatever name and
        // mode it passed.
        return getActivity().getSharedPreferences(
                ApplicationContext.class.getName(),
                Context.MODE_PRIVATE
        );
    }

}
