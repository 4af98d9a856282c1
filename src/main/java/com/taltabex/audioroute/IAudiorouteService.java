/*
 * Defines the Binder contract for an audio routing service and the code that carries each call
 * between processes. On the service side, Stub.onTransact picks a handler by transaction code,
 * reads the arguments from the incoming Parcel in the order the proxy wrote them, calls the
 * abstract method and writes a no-exception header followed by any result. On the client side,
 * AudiorouteServiceProxy writes the interface token and arguments, calls transact on the remote
 * binder and reads the reply back in the same order. If transact returns false and a default
 * implementation has been stored with setDefaultImpl, the proxy hands the call to it instead.
 * asInterface decides whether a caller gets the local object or a proxy, and Default is a
 * do-nothing implementation that returns 0, false or null.
 */
package com.taltabex.audioroute;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method except asBinder is declared to throw RemoteException, because a proxy call can fail
 * in transport or can rethrow an exception the service wrote into the reply.
 */
public interface IAudiorouteService extends IInterface
{
	/** Local-side IPC implementation stub class. */
	abstract class Stub extends Binder implements IAudiorouteService {
		/**
		 * Interface token that the proxy writes first into every request and that each handler
		 * checks with enforceInterface; both sides must use the identical string or every call is
		 * rejected.
		 */
		private static final String DESCRIPTOR = "com.taltabex.audioroute.IAudiorouteService";

		/** Constructs the stub and attaches it to the interface. */
		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
			// find it when caller and service share a process, so those calls skip parceling
			// entirely.
			this.attachInterface(this, DESCRIPTOR);
		}

		/** Cast an IBinder object into an IAudiorouteService interface, generating a proxy if needed. */
		public static IAudiorouteService asInterface(IBinder obj) {
			// A null binder gives a null interface, so callers must check the result before use,
			// for example when a service connection delivers no binder.
			if ((obj == null))
				return null;

			// In the same process this returns the Stub itself, and the caller then invokes the
			// implementation directly with no Parcel, no transaction code and no
			// default-implementation fallback.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IAudiorouteService)))
				return ((IAudiorouteService) iin);

			// A binder from another process gets a new proxy on every call; proxies hold no state
			// beyond the binder, so having several of them for one service is harmless.
			return new AudiorouteServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			// The case chosen here must match the code the proxy passed to transact; codes not
			// listed fall through to Binder.onTransact at the end of the method.
			switch (code) {
				// The standard interface query is answered with the descriptor alone; it carries
				// no token, so enforceInterface is not called for it.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerClient: {
					// Checks the token the proxy wrote first, and throws if it differs, before any
					// argument is read.
					data.enforceInterface(DESCRIPTOR);
					final IAudiorouteClient _arg0;
					// The client arrives as a binder and is wrapped by the client interface's
					// asInterface; a null binder written by the proxy gives a null client here.
					_arg0 = IAudiorouteClient.Stub.asInterface(data.readStrongBinder());
					this.registerClient(_arg0);
					// writeNoException must come before any result, because every proxy method
					// calls readException first and only then reads the result.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unregisterClient: {
					data.enforceInterface(DESCRIPTOR);
					final IAudiorouteClient _arg0;
					_arg0 = IAudiorouteClient.Stub.asInterface(data.readStrongBinder());
					this.unregisterClient(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_start: {
					data.enforceInterface(DESCRIPTOR);
					// The int from start is sent back unchanged; its meaning is decided by the
					// implementation, not by this dispatcher.
					final int _result = this.start();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_stop: {
					data.enforceInterface(DESCRIPTOR);
					this.stop();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_activateModule: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _result = this.activateModule(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_deactivateModule: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _result = this.deactivateModule(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				// Four arguments are read as string, int, string, int, the order the proxy writes
				// them; for example a request for source "a" output 0 and destination "b" input 1
				// is read back as exactly those four values.
				case TRANSACTION_connectPorts: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _arg1;
					_arg1 = data.readInt();
					final String _arg2;
					_arg2 = data.readString();
					final int _arg3;
					_arg3 = data.readInt();
					final int _result = this.connectPorts(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_disconnectPorts: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _arg1;
					_arg1 = data.readInt();
					final String _arg2;
					_arg2 = data.readString();
					final int _arg3;
					_arg3 = data.readInt();
					final int _result = this.disconnectPorts(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_isRunning: {
					data.enforceInterface(DESCRIPTOR);
					final boolean _result = this.isRunning();
					reply.writeNoException();
					// Booleans travel as ints: true is sent as 1 and false as 0, and the proxy
					// treats any nonzero value as true.
					reply.writeInt(((_result ? 1 : 0)));
					return true;
				}
				case TRANSACTION_getModules: {
					data.enforceInterface(DESCRIPTOR);
					final List<String> _result = this.getModules();
					reply.writeNoException();
					// The module names are written as a string list, which the proxy reads back
					// with createStringArrayList; a null list from the implementation comes back
					// to the caller as null rather than as an empty list.
					reply.writeStringList(_result);
					return true;
				}
				case TRANSACTION_getInputChannels: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _result = this.getInputChannels(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getOutputChannels: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _result = this.getOutputChannels(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getNotification: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final Notification _result = this.getNotification(_arg0);
					reply.writeNoException();
					// A nullable Parcelable is sent as a presence flag: 1 followed by the
					// notification's own data, or a single 0 when the result is null; the proxy
					// reads the flag first to know which case it has.
					if ((_result != null)) {
						reply.writeInt(1);
						// PARCELABLE_WRITE_RETURN_VALUE marks the notification as a return value,
						// whereas the proxy writes its own notification arguments with flags 0.
						_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_isActive: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final boolean _result = this.isActive(_arg0);
					reply.writeNoException();
					reply.writeInt(((_result ? 1 : 0)));
					return true;
				}
				case TRANSACTION_isConnected: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _arg1;
					_arg1 = data.readInt();
					final String _arg2;
					_arg2 = data.readString();
					final int _arg3;
					_arg3 = data.readInt();
					final boolean _result = this.isConnected(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(((_result ? 1 : 0)));
					return true;
				}
				case TRANSACTION_isDependent: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final String _arg1;
					_arg1 = data.readString();
					final boolean _result = this.isDependent(_arg0, _arg1);
					reply.writeNoException();
					reply.writeInt(((_result ? 1 : 0)));
					return true;
				}
				case TRANSACTION_getSampleRate: {
					data.enforceInterface(DESCRIPTOR);
					final int _result = this.getSampleRate();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getBufferSize: {
					data.enforceInterface(DESCRIPTOR);
					final int _result = this.getBufferSize();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_setMasterNotification: {
					data.enforceInterface(DESCRIPTOR);
					final Notification _arg0;
					// Reads the presence flag the proxy wrote: 0 means the caller passed null and
					// nothing else follows, any other value means a full notification comes next.
					if ((0 != data.readInt())) {
						_arg0 = Notification.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setMasterNotification(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_createModule: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _arg1;
					_arg1 = data.readInt();
					final int _arg2;
					_arg2 = data.readInt();
					final Notification _arg3;
					// The notification flag comes after the name and the two channel counts,
					// matching the write order in the proxy's createModule.
					if ((0 != data.readInt())) {
						_arg3 = Notification.CREATOR.createFromParcel(data);
					} else {
						_arg3 = null;
					}
					final int _result = this.createModule(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_deleteModule: {
					data.enforceInterface(DESCRIPTOR);
					final String _arg0;
					_arg0 = data.readString();
					final int _result = this.deleteModule(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getProtocolVersion: {
					data.enforceInterface(DESCRIPTOR);
					final int _result = this.getProtocolVersion();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_sendSharedMemoryFileDescriptor: {
					data.enforceInterface(DESCRIPTOR);
					// This transaction takes no arguments from the request and returns only the
					// int produced by the implementation.
					final int _result = this.sendSharedMemoryFileDescriptor();
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
			}
			// Binder.onTransact handles the framework's own codes and returns false for any other
			// code, which is the false status that makes a proxy try its default implementation.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side half of the protocol: each method marshals its arguments, makes one blocking
		 * transaction and unmarshals the reply.
		 */
		private static class AudiorouteServiceProxy implements IAudiorouteService {
			/** Fallback implementation used when a transaction is not handled by the remote side. */
			public static IAudiorouteService sDefaultImpl;

			/**
			 * Every request from this proxy goes through this binder, and asBinder returns it so
			 * the proxy can be passed on or compared by binder identity.
			 */
			private IBinder mRemote;

			AudiorouteServiceProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void registerClient(final IAudiorouteClient client) throws RemoteException {
				// Request and reply parcels come from the framework pool and go back to it in the
				// finally block, so they are released even when transact or readException throws.
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					// The token must be the first thing written, since the Stub calls
					// enforceInterface before reading any argument.
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null client is written as a null binder, which the Stub turns back into a
					// null client.
					_data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
					// Flags 0 make this a two-way call: the thread blocks until the service has
					// filled the reply parcel.
					final boolean _status = mRemote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
					// A false status means the remote binder did not handle this transaction code;
					// only then is the stored default implementation consulted, and when one is
					// present its result replaces the reply entirely.
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							defaultImpl.registerClient(client);
							return;
						}
					}
					// readException rethrows, in this process, an exception the service wrote
					// instead of the no-exception header, and returns normally when the header
					// says the call succeeded.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregisterClient(final IAudiorouteClient client) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
					final boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterClient, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							defaultImpl.unregisterClient(client);
							return;
						}
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int start() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.start();
						}
					}
					_reply.readException();
					// The result is read only after readException, because the Stub wrote the
					// exception header before the int.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							defaultImpl.stop();
							return;
						}
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int activateModule(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null name is written as a null string and reaches the service as null; no
					// check is made on either side in this file.
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_activateModule, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.activateModule(name);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int deactivateModule(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_deactivateModule, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.deactivateModule(name);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int connectPorts(final String src_name, final int src_output, final String dst_name, final int dst_input) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The write order here, string, int, string, int, is what the Stub's
					// connectPorts case reads, so changing either side alone shifts every later
					// argument.
					_data.writeString(src_name);
					_data.writeInt(src_output);
					_data.writeString(dst_name);
					_data.writeInt(dst_input);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_connectPorts, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.connectPorts(src_name, src_output, dst_name, dst_input);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int disconnectPorts(final String src_name, final int src_output, final String dst_name, final int dst_input) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(src_name);
					_data.writeInt(src_output);
					_data.writeString(dst_name);
					_data.writeInt(dst_input);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_disconnectPorts, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.disconnectPorts(src_name, src_output, dst_name, dst_input);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isRunning() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.isRunning();
						}
					}
					_reply.readException();
					// Any nonzero int reads as true, matching the 1 or 0 the Stub writes for a
					// boolean.
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public List<String> getModules() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getModules, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getModules();
						}
					}
					_reply.readException();
					// The list is rebuilt from the reply, so the caller owns a fresh ArrayList
					// that is separate from the service's own list.
					return _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getInputChannels(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getInputChannels, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getInputChannels(name);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getOutputChannels(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getOutputChannels, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getOutputChannels(name);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Notification getNotification(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getNotification, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getNotification(name);
						}
					}
					_reply.readException();
					final Notification _result;
					// Reads the presence flag the Stub wrote; 0 yields a null notification and
					// nothing more is read from the reply.
					if ((0 != _reply.readInt())) {
						_result = Notification.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isActive(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_isActive, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.isActive(name);
						}
					}
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isConnected(final String src_name, final int src_output, final String dst_name, final int dst_input) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(src_name);
					_data.writeInt(src_output);
					_data.writeString(dst_name);
					_data.writeInt(dst_input);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.isConnected(src_name, src_output, dst_name, dst_input);
						}
					}
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isDependent(final String src_name, final String dst_name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(src_name);
					_data.writeString(dst_name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_isDependent, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.isDependent(src_name, dst_name);
						}
					}
					_reply.readException();
					return (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getSampleRate() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getSampleRate, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getSampleRate();
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getBufferSize() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getBufferSize, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getBufferSize();
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setMasterNotification(final Notification mn) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Uses the same flag scheme as notification results: 1 followed by the
					// parceled notification, or 0 alone for null.
					if ((mn != null)) {
						_data.writeInt(1);
						mn.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					final boolean _status = mRemote.transact(Stub.TRANSACTION_setMasterNotification, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							defaultImpl.setMasterNotification(mn);
							return;
						}
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int createModule(final String name, final int input_channels, final int output_channels, final Notification n) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					_data.writeInt(input_channels);
					_data.writeInt(output_channels);
					// The notification goes last, after the name and both channel counts, and uses
					// the 1 or 0 presence flag so that a null notification can be sent.
					if ((n != null)) {
						_data.writeInt(1);
						n.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					final boolean _status = mRemote.transact(Stub.TRANSACTION_createModule, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.createModule(name, input_channels, output_channels, n);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int deleteModule(final String name) throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(name);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_deleteModule, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.deleteModule(name);
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getProtocolVersion() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					final boolean _status = mRemote.transact(Stub.TRANSACTION_getProtocolVersion, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.getProtocolVersion();
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendSharedMemoryFileDescriptor() throws RemoteException {
				final Parcel _data = Parcel.obtain();
				final Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Like the other calls, this sends only the interface token and reads back a
					// single int; nothing else is written to or read from the parcels here.
					boolean _status = mRemote.transact(Stub.TRANSACTION_sendSharedMemoryFileDescriptor, _data, _reply, 0);
					if (!(_status)) {
						final IAudiorouteService defaultImpl = IAudiorouteService.Stub.getDefaultImpl();
						if (defaultImpl != null) {
							return defaultImpl.sendSharedMemoryFileDescriptor();
						}
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION and are shared by the Stub and
		 * the proxy; both processes must agree on every number, so new calls belong at the end and
		 * existing numbers must not shift.
		 */
		static final int TRANSACTION_registerClient = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterClient = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_activateModule = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_deactivateModule = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_connectPorts = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_disconnectPorts = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isRunning = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getModules = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getInputChannels = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getOutputChannels = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_getNotification = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_isActive = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_isDependent = (IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_getSampleRate = (IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_getBufferSize = (IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_setMasterNotification = (IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_createModule = (IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_deleteModule = (IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_getProtocolVersion = (IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_sendSharedMemoryFileDescriptor = (IBinder.FIRST_CALL_TRANSACTION + 22);

		/**
		 * Stores the fallback used by every proxy in this process, since the field is static; it
		 * returns true only when this call actually stored impl, and false when impl is null or a
		 * fallback was already set.
		 */
		public static boolean setDefaultImpl(IAudiorouteService impl) {
			// Only the first non-null implementation is kept.
			if (AudiorouteServiceProxy.sDefaultImpl == null && impl != null) {
				AudiorouteServiceProxy.sDefaultImpl = impl;
				return true;
			}

			return false;
		}

		/**
		 * Returns null until setDefaultImpl has succeeded, in which case proxies go on to
		 * readException even when transact reported the code as unhandled.
		 */
		public static IAudiorouteService getDefaultImpl() {
			return AudiorouteServiceProxy.sDefaultImpl;
		}
	}

	/** Default implementation that does nothing and returns neutral values. */
	class Default implements IAudiorouteService {
		/**
		 * Like every int method in Default, it returns 0 without doing anything; callers cannot
		 * tell this value from a real 0 sent back by the service.
		 */
		@Override
		public int activateModule(String name) {
			return 0;
		}

		@Override
		public IBinder asBinder() {
			// Default is not backed by a binder, so it cannot be sent across processes or passed
			// to asInterface.
			return null;
		}

		@Override
		public int connectPorts(String src_name, int src_output, String dst_name, int dst_input) {
			return 0;
		}

		@Override
		public int createModule(String name, int input_channels, int output_channels, Notification n) {
			return 0;
		}

		@Override
		public int deactivateModule(String name) {
			return 0;
		}

		@Override
		public int deleteModule(String name) {
			return 0;
		}

		@Override
		public int disconnectPorts(String src_name, int src_output, String dst_name, int dst_input) {
			return 0;
		}

		@Override
		public int getBufferSize() {
			return 0;
		}

		@Override
		public int getInputChannels(String name) {
			return 0;
		}

		@Override
		public List<String> getModules() {
			// Callers of the fallback get null, not an empty list, and must check for it.
			return null;
		}

		@Override
		public Notification getNotification(String name) {
			// A fallback caller gets no notification, the same result a proxy decodes when the
			// service sends the 0 presence flag.
			return null;
		}

		@Override
		public int getOutputChannels(String name) {
			return 0;
		}

		@Override
		public int getProtocolVersion() {
			return 0;
		}

		@Override
		public int getSampleRate() {
			return 0;
		}

		@Override
		public boolean isActive(String name) {
			// The boolean queries in Default all return false, so a fallback reports nothing as
			// active, connected, dependent or running.
			return false;
		}

		@Override
		public boolean isConnected(String src_name, int src_output, String dst_name, int dst_input) {
			return false;
		}

		@Override
		public boolean isDependent(String src_name, String dst_name) {
			return false;
		}

		@Override
		public boolean isRunning() {
			return false;
		}

		@Override
		public void registerClient(IAudiorouteClient client) {}

		@Override
		public int sendSharedMemoryFileDescriptor() {
			return 0;
		}

		@Override
		public void setMasterNotification(Notification mn) {}

		@Override
		public int start() {
			return 0;
		}

		@Override
		public void stop() {}

		@Override
		public void unregisterClient(IAudiorouteClient client) {}
	}

	/** Registers a client with the service. */
	public void registerClient(final IAudiorouteClient client) throws RemoteException;

	/** Unregisters a client from the service. */
	public void unregisterClient(final IAudiorouteClient client) throws RemoteException;

	/** Starts the Audioroute service. */
	public int start() throws RemoteException;

	/** Stops the Audioroute service. */
	public void stop() throws RemoteException;

	/**
	 * Sends the module name to the service and returns the int it writes back; Default returns 0.
	 */
	public int activateModule(String name) throws RemoteException;

	public int deactivateModule(String name) throws RemoteException;

	/**
	 * Takes a source name with an output index and a destination name with an input index; the
	 * same four-value form is used by disconnectPorts and isConnected.
	 */
	public int connectPorts(String src_name, int src_output, String dst_name, int dst_input) throws RemoteException;

	public int disconnectPorts(String src_name, int src_output, String dst_name, int dst_input) throws RemoteException;

	public boolean isRunning() throws RemoteException;

	/**
	 * Over a proxy the result may be null when the service returns null, so callers should not
	 * assume a list.
	 */
	public List<String> getModules() throws RemoteException;

	public int getInputChannels(String name) throws RemoteException;

	public int getOutputChannels(String name) throws RemoteException;

	/**
	 * May return null; a null result crosses the process boundary as the 0 presence flag.
	 */
	public Notification getNotification(String name) throws RemoteException;

	public boolean isActive(String name) throws RemoteException;

	public boolean isConnected(String src_name, int src_output, String dst_name, int dst_input) throws RemoteException;

	/**
	 * Takes two module names, with no port numbers, and returns the boolean written by the
	 * service.
	 */
	public boolean isDependent(String src_name, String dst_name) throws RemoteException;

	public int getSampleRate() throws RemoteException;

	public int getBufferSize() throws RemoteException;

	/**
	 * A null notification may be passed; it is sent as the 0 presence flag and arrives at the
	 * service as null.
	 */
	public void setMasterNotification(final Notification mn) throws RemoteException;

	/**
	 * The notification argument may be null and is sent after the two channel counts; the int
	 * result is whatever the service writes back, and Default returns 0.
	 */
	public int createModule(String name, int input_channels, int output_channels, final Notification n) throws RemoteException;

	public int deleteModule(String name) throws RemoteException;

	/**
	 * Returns the int the service reports; the Default fallback reports 0, which a caller cannot
	 * tell apart from a service that itself returns 0.
	 */
	public int getProtocolVersion() throws RemoteException;

	/**
	 * Takes no arguments and returns an int, and the proxy sends nothing beyond the interface
	 * token for it.
	 */
	public int sendSharedMemoryFileDescriptor() throws RemoteException;
}
