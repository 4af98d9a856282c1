package com.taltabex.common;

/**
 * One entry per port of one device. flatdeviceIndex is the entry's position in the flat list it
 * was added to.
 */
class MidiDeviceFlat
{
    public int device; // the device
    public int port; // the port

    public int deviceId; // unique device id
    public int flatdeviceIndex; // as exposed by the api
    public String name;

    /**
     * 1 for entries built from a device's output ports (data into the app), 0 for entries built
     * from input ports.
     */
    public int isInput; // what we tried open
}
