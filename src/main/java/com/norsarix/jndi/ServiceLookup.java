package com.norsarix.jndi;

/**
 * Interface for classes which lookup services. Each instance is 
 * associated with a ServiceLocator which uses the find method to actually 
 * begin that lookup.
 * @see ServiceLocator
 */
public interface ServiceLookup {
    /**
     * Find a service of a given class.
     * @param serviceClass class of the service sough
     * @return instance of the service found or <code>null</code> if it could 
     * not be found.
     */
    public Object find(Class<?> serviceClass);
}
