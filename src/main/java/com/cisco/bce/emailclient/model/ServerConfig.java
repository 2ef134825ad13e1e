/*
 * Mutable holder for one server's connection settings: protocol, host, port, display name,
 * credentials, timeout and authentication method. Values are stored exactly as given, so port and
 * timeout read 0 and strings read null until set. Username is the only field with a setter but no
 * getter, so it can be stored here but not read back through this class.
 */
package com.cisco.bce.emailclient.model;

public class ServerConfig {
    private String protocol;
    private String host;
    private int port;
    private String displayName;
    private String username;
    private String password;
    private int timeout;
    private String authMethod;

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPort() {
        return port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
