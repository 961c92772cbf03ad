package com.zallarix.pushservice.sdk;

/**
 * The push server's hosts, tried in turn: nextHost() moves on to the next one and wraps around.
 */
public class HostSelector {
    private String[] hosts = new String[0];
    private int index;

    public HostSelector(int index) {
        this.index = index;
    }

    public void setHosts(String[] hosts) {
        this.hosts = hosts;
    }

    public int hostCount() {
        return hosts.length;
    }

    public String currentHost() {
        return hosts[index % hosts.length];
    }

    public String nextHost() {
        index = (index + 1) % hosts.length;
        return currentHost();
    }
}
