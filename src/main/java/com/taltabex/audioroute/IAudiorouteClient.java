/*
 * Defines a Binder callback contract through which a client receives events about named modules
 * (creation, deletion, activation, deactivation), connections between module ports, and start and
 * stop. On the receiving side, Stub.onTransact matches each transaction code to its abstract
 * method and reads the arguments from the Parcel. On the calling side, Proxy writes the interface
 * token and then the arguments in that same order, and sends every call one-way. If a proxy
 * transaction returns false and a default implementation has been installed, the call is repeated
 * on that local object. Default supplies no-op methods.
 */
package com.taltabex.audioroute;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAudiorouteClient extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IAudiorouteClient
  {
    /**
     * Interface token. Every Proxy call writes it first, and each callback case checks it with
     * enforceInterface, so both processes must use the same string.
     */
    private static final String DESCRIPTOR = "com.taltabex.audioroute.IAudiorouteClient";

    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds it
      // when caller and callee share a process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.taltabex.audioroute.IAudiorouteClient interface,
     * generating a proxy if needed.
     */
    public static IAudiorouteClient asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Returns a non-null result only when the binder belongs to this process and was attached
      // under DESCRIPTOR. In that case calls skip parceling entirely.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IAudiorouteClient))) {
        return ((IAudiorouteClient)iin);
      }
      // A remote binder gets a new Proxy on each call. Two results for the same binder are
      // therefore separate wrappers.
      return new Proxy(obj);
    }

    @Override public IBinder asBinder()
    {
      return this;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the standard descriptor query that Binder uses to check which interface an
          // object implements.
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onModuleCreated:
        {
          data.enforceInterface(DESCRIPTOR);
          // Reads happen in the order Proxy writes: name, handle, subtype, then a presence flag.
          // Java evaluates arguments left to right, so the flag is read after both ints, and a
          // flag of 0 yields a null Notification without reading further.
          this.onModuleCreated(data.readString(), data.readInt(), data.readInt(),
                               data.readInt()==0 ? null : Notification.CREATOR.createFromParcel(data));
          return true;
        }
        case TRANSACTION_onModuleDeleted:
        {
          data.enforceInterface(DESCRIPTOR);
          this.onModuleDeleted(data.readString());
          return true;
        }
        case TRANSACTION_onModuleActivated:
        {
          data.enforceInterface(DESCRIPTOR);
          // The two arrays are read in order, inputs first and then outputs, matching
          // writeIntArray in the proxy.
          this.onModuleActivated(data.readString(), data.readInt(), data.readInt(), data.createIntArray(), data.createIntArray());
          return true;
        }
	case TRANSACTION_onModuleDeactivated:
    	{
          data.enforceInterface(DESCRIPTOR);
          this.onModuleDeactivated(data.readString());
          return true;
        }
	case TRANSACTION_onPortsConnected:
    	{
          data.enforceInterface(DESCRIPTOR);
          // The sender name and port come before the receiver name and port. Swapping either the
          // reads or the writes would silently reverse the connection.
          this.onPortsConnected(data.readString(), data.readInt(), data.readString(), data.readInt());
          return true;
        }
	case TRANSACTION_onPortsDisconnected:
    	{
          data.enforceInterface(DESCRIPTOR);
          this.onPortsDisconnected(data.readString(), data.readInt(), data.readString(), data.readInt());
          return true;
        }
	case TRANSACTION_onStart:
    	{
          data.enforceInterface(DESCRIPTOR);
          this.onStart();
          return true;
        }
        case TRANSACTION_onStop:
        {
          data.enforceInterface(DESCRIPTOR);
          this.onStop();
          return true;
        }
      }
      // Codes not handled above are passed to Binder's own handling. These callbacks never write
      // to reply, since their callers send them one-way.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements IAudiorouteClient
    {
      /**
       * The remote binder that every call is sent through. asBinder returns this binder, not the
       * proxy.
       */
      private IBinder mRemote;
      Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      @Override public IBinder asBinder()
      {
        return mRemote;
      }

      @Override public void onModuleCreated(String moduleName, int handle, int subtype, Notification buildInfo) throws RemoteException
      {
          // Parcels come from a shared pool, and the finally block returns this one even if
          // transact throws.
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  _data.writeString(moduleName);
		  _data.writeInt(handle);
		  _data.writeInt(subtype);
		  // Writes 1 and then the Notification, or 0 alone, matching the presence check in
		  // onTransact.
		  if (buildInfo!=null) {
		      _data.writeInt(1);
		      buildInfo.writeToParcel(_data, 0);
		  } else {
		      _data.writeInt(0);
		  }
		  // FLAG_ONEWAY means transact does not wait for the remote side to run the method, and no
		  // reply parcel is used. A false status means the transaction was not handled, which is
		  // the only case that falls back to the default implementation.
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onModuleCreated, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onModuleCreated(moduleName, handle, subtype, buildInfo);
		  }
          }
	  finally
          { _data.recycle();
        }
      }

      @Override public void onModuleDeleted(String moduleName) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  _data.writeString(moduleName);
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onModuleDeleted, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onModuleDeleted(moduleName);
		  }
          }
	  finally
          { _data.recycle();
          }
      }

      @Override public void onModuleActivated(String moduleName, int latencySamples, int channels, int[] inLatencies, int[] outLatencies) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  _data.writeString(moduleName);
		  _data.writeInt(latencySamples);
		  _data.writeInt(channels);
		  // The array contents are copied into the parcel here, so changing the arrays after the
		  // call does not affect what the receiver reads.
		  _data.writeIntArray(inLatencies);
		  _data.writeIntArray(outLatencies);
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onModuleActivated, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onModuleActivated(moduleName, latencySamples, channels, inLatencies, outLatencies);
		  }
          }
	  finally
          { _data.recycle();
          }
      }

      @Override public void onModuleDeactivated(String moduleName) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        try {
		_data.writeInterfaceToken(DESCRIPTOR);
		_data.writeString(moduleName);
		boolean _status = mRemote.transact(Stub.TRANSACTION_onModuleDeactivated, _data, null, IBinder.FLAG_ONEWAY);
		if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onModuleDeactivated(moduleName);
		}
          }
          finally
          { _data.recycle();
          }
      }

      @Override public void onPortsConnected(String senderModuleName, int senderPort, String receiverModuleName, int receiverPort) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  _data.writeString(senderModuleName);
		  _data.writeInt(senderPort);
		  _data.writeString(receiverModuleName);
		  _data.writeInt(receiverPort);
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onPortsConnected, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onPortsConnected(senderModuleName, senderPort, receiverModuleName, receiverPort);
		  }
          }
	  finally
          { _data.recycle();
          }
      }

      @Override public void onPortsDisconnected(String senderModuleName, int senderPort, String receiverModuleName, int receiverPort) throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  _data.writeString(senderModuleName);
		  _data.writeInt(senderPort);
		  _data.writeString(receiverModuleName);
		  _data.writeInt(receiverPort);
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onPortsDisconnected, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onPortsDisconnected(senderModuleName, senderPort, receiverModuleName, receiverPort);
		  }
          }
	  finally
          { _data.recycle();
          }
      }

      @Override public void onStart() throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  // No arguments follow the token. The receiving side only needs the code to dispatch.
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onStart, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onStart();
		  }
          }
	  finally
          { _data.recycle();
          }
      }

      @Override public void onStop() throws RemoteException
      {
          Parcel _data = Parcel.obtain();
          try {
		  _data.writeInterfaceToken(DESCRIPTOR);
		  boolean _status = mRemote.transact(Stub.TRANSACTION_onStop, _data, null, IBinder.FLAG_ONEWAY);
		  if (!_status && getDefaultImpl() != null) {
		      getDefaultImpl().onStop();
		  }
          }
	  finally
          { _data.recycle();
          }
      }

      /**
       * Static, so one fallback is shared by every Proxy instance. It is set through
       * Stub.setDefaultImpl.
       */
      public static IAudiorouteClient defaultImpl;
    }
    
    /**
     * Transaction codes that link each proxy method to its case in onTransact. Both processes must
     * agree on every value, so renumbering one breaks callers that were built against the old
     * numbers.
     */
    static final int TRANSACTION_onModuleCreated = 1;
    static final int TRANSACTION_onModuleDeleted = 2;
    static final int TRANSACTION_onModuleActivated = 3;
    static final int TRANSACTION_onModuleDeactivated = 4;
    static final int TRANSACTION_onPortsConnected = 5;
    static final int TRANSACTION_onPortsDisconnected = 6;
    static final int TRANSACTION_onStart = 7;
    static final int TRANSACTION_onStop = 8;

    /** Permit the default implementation methods to be installed for this transaction set. */
    public static boolean setDefaultImpl(IAudiorouteClient impl)
    {
      // Installs a fallback once. For example, setDefaultImpl(a) returns true; a later
      // setDefaultImpl(b) returns false and keeps a. A null argument returns false and changes
      // nothing.
      if (Stub.Proxy.defaultImpl==null && impl!=null)
        {
	  Stub.Proxy.defaultImpl = impl;
	  return true;
      }
      return false;
    }

    /** Get the current default implementation (if any). */
    public static IAudiorouteClient getDefaultImpl()
    {
      // Returns null until setDefaultImpl has succeeded. Proxy methods check for null before
      // forwarding to it.
      return Stub.Proxy.defaultImpl;
    }

  }
  /**
   * Receives the module's name, handle and subtype, plus a Notification that may be null when the
   * caller passed none.
   */
  public abstract void onModuleCreated(String module, int handle, int subtype, Notification buildInfo) throws RemoteException;
  public abstract void onModuleDeleted(String module) throws RemoteException;

  /**
   * Receives a total latency, a channel count and two per-direction latency arrays.
   * Implementations may name these parameters differently, since the receiver gets them by
   * position.
   */
  public abstract void onModuleActivated(String module, int latency, int channels, int[] inputLatencies, int[] outputLatencies) throws RemoteException;
  public abstract void onModuleDeactivated(String module) throws RemoteException;

  /**
   * Reports a connection from one module's port to another module's port. onPortsDisconnected
   * takes the same four values in the same order.
   */
  public abstract void onPortsConnected(String senderModule, int senderPort, String receiverModule, int receiverPort) throws RemoteException;
  public abstract void onPortsDisconnected(String senderModule, int senderPort, String receiverModule, int receiverPort) throws RemoteException;

  /**
   * Carries no arguments; the receiver acts on the call alone.
   */
  public abstract void onStart() throws RemoteException;
  public abstract void onStop() throws RemoteException;

    /**
     * Ignores every event. It can be given to setDefaultImpl so that unhandled proxy calls are
     * swallowed quietly.
     */
    public static class Default implements IAudiorouteClient {
        @Override public void onModuleCreated(String moduleName, int handle, int subtype, Notification buildInfo) {}
        @Override public void onModuleDeleted(String moduleName) {}
        @Override public void onModuleActivated(String moduleName, int latencySamples, int channels, int[] inLatencies, int[] outLatencies) {}
        @Override public void onModuleDeactivated(String moduleName) {}
        @Override public void onPortsConnected(String senderModuleName, int senderPort, String receiverModuleName, int receiverPort) {}
        @Override public void onPortsDisconnected(String senderModuleName, int senderPort, String receiverModuleName, int receiverPort) {}
        @Override public void onStart() {}
        @Override public void onStop() {}
        /**
         * Returns null because this object is never registered with Binder and cannot be sent to
         * another process.
         */
        @Override public IBinder asBinder() {
            return null;
        }
    }


}
