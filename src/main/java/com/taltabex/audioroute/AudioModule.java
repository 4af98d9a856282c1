package com.taltabex.audioroute;

import android.app.Notification;
import android.os.RemoteException;

/**
 * Client side of an Audioroute module: creates the module in the Audioroute service and hands
 * its processing context to the subclass once the service has made it (configure_module), and
 * takes it back when the service deletes the module (release).
 */
public abstract class AudioModule
{
    public abstract int getInputChannels();
    public abstract int getOutputChannels();
    /** handle: the service's processing context for the module; false if it cannot be used. */
    protected abstract boolean configure_module(String name, long audioProcessingContext);
    protected abstract void release();

    private IAudiorouteService service = null;
    private String moduleName = null;
    private boolean configured = false;

    private final IAudiorouteClient.Stub client = new IAudiorouteClient.Stub() {
        @Override
        public void onModuleCreated(String module, int handle, int subtype, Notification buildInfo) {
            if (module != null && module.equals(moduleName))
                configured = configure_module(module, handle);
        }

        @Override
        public void onModuleDeleted(String module) {
            if (module != null && module.equals(moduleName) && configured) {
                configured = false;
                release();
            }
        }

        @Override public void onModuleActivated(String module, int latency, int channels, int[] inputLatencies, int[] outputLatencies) {}
        @Override public void onModuleDeactivated(String module) {}
        @Override public void onPortsConnected(String senderModule, int senderPort, String receiverModule, int receiverPort) {}
        @Override public void onPortsDisconnected(String senderModule, int senderPort, String receiverModule, int receiverPort) {}
        @Override public void onStart() {}
        @Override public void onStop() {}
    };

    /** Registers with the service and asks it for the module; returns the service's answer. */
    public int connect(IAudiorouteService service, String name, Notification notification) throws RemoteException
    {
        this.service = service;
        moduleName = name;
        service.registerClient(client);
        return service.createModule(name, getInputChannels(), getOutputChannels(), notification);
    }

    /** Deletes the module (the service's onModuleDeleted releases it) and unregisters. */
    public void disconnect() throws RemoteException
    {
        if (service == null)
            return;
        service.deleteModule(moduleName);
        service.unregisterClient(client);
        service = null;
    }

    public boolean isConfigured()
    {
        return configured;
    }
}
