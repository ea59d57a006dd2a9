/*
 * Data holder whose only field, is_open, tells whether a protocol switch is on.
 */
package com.cybefen.clustersdk.bean;

public class ProtocolSwitch {

    public boolean is_open;
}
