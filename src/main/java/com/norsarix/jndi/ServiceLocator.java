package com.norsarix.jndi;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Service locator used to lookup services.
 * <p>
 * The service locator uses JNDI to access the services.
 * <p>
 * Failure to retrieve a service will result in an <code>Exception
 * </code> being thrown.</p>
 */
public class ServiceLocator {
    private static final Logger log = Logger.getLogger(ServiceLocator.class);

    private ServiceLookup lookup;
    /**
     * Package access lets JndiServiceLookup log through its owner.
     */
    Logger getLogger() { return log; }

    protected ServiceLocator() {
    }

    /**
     * Lookup a service under any of the given resource names.
     * Any failure will be thrown as an Exception.
     * 
     * @param serviceClass The type of the service being looked up
     * @param resourceNames The names of the associated resources to use
     * @param nonNull A boolean, if true failure to find service will result 
     * in an exception; if false, a failure will be logged and a
     * <code>NULL</code> will be returned.
     * @return the service found or <code>null</code>
     */
    public Object lookupService(Class<?> serviceClass, String[] resourceNames, 
                                boolean nonNull) {
        try {
            // The lookup and its names are created on first call only, so resourceNames passed on
            // later calls are ignored.
            if (this.lookup == null) {
                InitialContext context;
                try {
                    context = new InitialContext();
                } catch (NamingException e) {
                    throw new Exception("Failed to create naming context", e);
                }
                this.lookup = new JndiServiceLookup(this, context, 
                                                    resourceNames);
            }
            Object result = lookup.find((serviceClass));

            if (result != null) {
                if (!serviceClass.isInstance(result)) {
                    // Concatenating the array prints its identity rather than its contents.
                    throw new Exception("Failed to lookup " + resourceNames + 
                                        "\", type \"" + result.getClass() + 
                                        "\" is not valid for service \"" + 
                                        serviceClass + "\"");
                }
            } else if (nonNull) {
                throw new Exception("Failed to lookup " + resourceNames + "\"");
            } else {
                getLogger().info("Failed to lookup " + resourceNames + "\"");
                result = null;
            }


            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
