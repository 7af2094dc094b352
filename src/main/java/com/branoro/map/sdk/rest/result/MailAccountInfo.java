/*
 * Plain holder for a mail account's settings: address, password, server, port, protocol and a TLS
 * switch, each read and written through getters and setters with no checks.
 */
package com.branoro.map.sdk.rest.result;

public class MailAccountInfo {
    private String emailAddr;

    /**
     * Leaves every field at its default, null for strings and 0 for the ints, until setters fill
     * them in.
     */
    public MailAccountInfo() {
    }

    public MailAccountInfo(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    private String emailPass;
    /**
     * Held as an int rather than a boolean; this class gives no meaning to particular values.
     */
    private int useSSL;
    private int serverPort;
    private String protocol;

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getEmailPass() {
        return emailPass;
    }

    public void setEmailPass(String emailPass) {
        this.emailPass = emailPass;
    }

    public String getEmailServer() {
        return emailServer;
    }

    public void setEmailServer(String emailServer) {
        this.emailServer = emailServer;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getUseSSL() {
        return useSSL;
    }

    public void setUseSSL(int useSSL) {
        this.useSSL = useSSL;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Declared after the methods, but it is an ordinary instance field read by getEmailServer
     * above.
     */
    private String emailServer;
}
