package com.cybefen.clustersdk.bean;

/**
 * Holds one server flag, is_open.
 */
public class ProtocolSwitch {

    public boolean is_open;
}
