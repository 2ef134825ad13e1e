package com.norsarix.jndi;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JNDI lookup of services. Each instance is associated with a ServiceLocator
 * which uses the find method to actually begin that lookup.
 * @see ServiceLocator
 */
class JndiServiceLookup implements ServiceLookup {
    private final ServiceLocator owner;
    private InitialContext context;
    private String[] names;

    public JndiServiceLookup(ServiceLocator owner, InitialContext context, 
                             String[] names) {
        this.owner = owner;
        this.context = context;
        this.names = names;
    }

    /**
     * Find service using JNDI.
     * 
     * @param serviceClass The type of the service being looked up
     * @return the service found under the first name that resolves, or null
     * @see ServiceLookup
     * @see InitialContext
     */
    @Override
    public Object find(Class<?> serviceClass) {
        try {
            StringBuffer namesUsed = 
                new StringBuffer("Failed to lookup service with any of the " + 
                                 "following names: ");
            // Names are tried in order and the first resolving one with the right type is
            // returned.
            for (int index = 0; index < names.length; index++) {
                String name = names[index];
                try {

                    if (owner.getLogger().isDebugEnabled()) {
                        owner.getLogger().debug("Looking up \"" + name + "\" ... ");
                    }
                    // A null result or wrong type throws a plain Exception, which is caught
                    // below so the remaining names are still tried.
                    Object result = context.lookup(name);
                    if (result == null) {
                        throw new Exception("Failed to lookup " + name + "\"");
                    } else if (!serviceClass.isInstance(result)) {
                        throw new Exception("Failed to lookup " + name + 
                                            "\", \"" + result.getClass() + 
                                            "\" is not valid for service \"" + 
                                            serviceClass + "\"");
                    }
                    return result;
                } catch (Exception e) {
                    owner.getLogger().info("Failed to up " + name + ": " + 
                                           e.getMessage());
                }
            }

            // Reached only when every name failed to resolve; as ServiceLookup promises, the
            // failure is logged and null returned, and the locator decides whether that throws.
            for (int index = 0; index < names.length; index++) {
                if (index > 0) {
                    namesUsed.append("\n");
                }
                namesUsed.append("\"").append(names[index]).append("\"");
            }
            owner.getLogger().info(namesUsed.toString());
            return null;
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
