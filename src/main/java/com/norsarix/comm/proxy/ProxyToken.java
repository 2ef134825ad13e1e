package com.norsarix.comm.proxy;

/**
 * Proxy token class passed to the ProxySource constructor.
 * @see ProxySource
 */
class ProxyToken {
}
