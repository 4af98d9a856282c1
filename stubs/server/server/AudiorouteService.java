package server;

import android.app.Notification;
import android.os.RemoteException;

import com.taltabex.audioroute.IAudiorouteClient;
import com.taltabex.audioroute.IAudiorouteService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Audioroute host app's service (the host can't be had here): a binder that
 * keeps its registered clients and the modules they create, each with its own processing handle,
 * and tells every client of a module created or deleted. It routes no audio; the members nothing
 * calls answer neutral values.
 */
public class AudiorouteService extends IAudiorouteService.Stub {
    final List<IAudiorouteClient> clients = new ArrayList<>();
    public final Map<String, Integer> modules = new LinkedHashMap<>();
    int nextHandle = 1;

    @Override
    public void registerClient(IAudiorouteClient client) {
        clients.add(client);
    }

    @Override
    public void unregisterClient(IAudiorouteClient client) {
        clients.remove(client);
    }

    /** A new name gets the next handle and every client hears of it; 0 done, -1 taken. */
    @Override
    public int createModule(String name, int inputChannels, int outputChannels, Notification n) throws RemoteException {
        if (modules.containsKey(name))
            return -1;
        modules.put(name, nextHandle++);
        for (IAudiorouteClient c : new ArrayList<>(clients))
            c.onModuleCreated(name, modules.get(name), 0, n);
        return 0;
    }

    /** 0 done, -1 no such module. */
    @Override
    public int deleteModule(String name) throws RemoteException {
        if (modules.remove(name) == null)
            return -1;
        for (IAudiorouteClient c : new ArrayList<>(clients))
            c.onModuleDeleted(name);
        return 0;
    }

    @Override public int start() { return 0; }
    @Override public void stop() {}
    @Override public int activateModule(String name) { return 0; }
    @Override public int deactivateModule(String name) { return 0; }
    @Override public int connectPorts(String src, int out, String dst, int in) { return 0; }
    @Override public int disconnectPorts(String src, int out, String dst, int in) { return 0; }
    @Override public boolean isRunning() { return false; }
    @Override public List<String> getModules() { return null; }
    @Override public int getInputChannels(String name) { return 0; }
    @Override public int getOutputChannels(String name) { return 0; }
    @Override public Notification getNotification(String name) { return null; }
    @Override public boolean isActive(String name) { return false; }
    @Override public boolean isConnected(String src, int out, String dst, int in) { return false; }
    @Override public boolean isDependent(String src, String dst) { return false; }
    @Override public int getSampleRate() { return 0; }
    @Override public int getBufferSize() { return 0; }
    @Override public void setMasterNotification(Notification mn) {}
    @Override public int getProtocolVersion() { return 0; }
    @Override public int sendSharedMemoryFileDescriptor() { return 0; }
}
