/*
 * Hand-written Binder interface for Custom Tabs callbacks with five remote methods. Stub is the
 * receiving side: its onTransact checks the descriptor, unpacks the arguments from the Parcel and
 * calls the subclass's own methods. StubProxy is the sending side: it packs the same arguments and
 * calls transact on a remote IBinder. asInterface chooses between the two for a given binder. Both
 * sides must agree on the descriptor string, on each method's transaction code and on the exact
 * order of writes and reads; a nullable object travels as an int flag, 1 followed by its contents,
 * or 0 alone.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {
    void onNavigationEvent(int event, Bundle extras) throws RemoteException;

    void onPostMessage(String message, Bundle extras) throws RemoteException;

    void onMessageChannelReady(Bundle extras) throws RemoteException;

    void onExtraCallback(String callbackName, Bundle args) throws RemoteException;

    void onRelationshipValidationResult(int relation, Uri originAsUri, boolean result, Bundle extras) throws RemoteException;

    abstract class Stub extends Binder implements CustomTabsCallback {

        /**
         * Client-side wrapper around a remote IBinder. Each call waits on a two-way transact and
         * rethrows any exception the other side wrote into the reply.
         */
        private static class StubProxy implements CustomTabsCallback {
            private IBinder binder;

            StubProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onNavigationEvent(int event, Bundle extras) throws RemoteException {
                // Both parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor is written first so the receiver's enforceInterface accepts
                    // the call.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    data.writeInt(event);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 2 must match the onTransact case that reads an int and then an optional
                    // Bundle. Flags 0 makes this a synchronous call that waits for the reply.
                    binder.transact(2, data, reply, 0);
                    // Rethrows an exception that the remote side reported through the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPostMessage(String message, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    data.writeString(message);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 5 carries the message string and then the optional Bundle, in the order
                    // that case reads them in onTransact.
                    binder.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageChannelReady(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 4 carries only the optional Bundle.
                    binder.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onExtraCallback(String callbackName, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    data.writeString(callbackName);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 3 carries the callback name, then the optional args Bundle.
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRelationshipValidationResult(int relation, Uri originAsUri, boolean result, Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
                    // Values are written as relation, optional Uri, result as 1 or 0, then
                    // optional Bundle. Case 6 in onTransact reads them in the same order, so
                    // reordering either side breaks decoding.
                    data.writeInt(relation);
                    if (originAsUri != null) {
                        data.writeInt(1);
                        originAsUri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(result ? 1 : 0);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process finds
            // it through queryLocalInterface and skips the proxy.
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process and implements the interface; otherwise it returns a new StubProxy wrapping the
         * binder.
         */
        public static CustomTabsCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.customtabs.ICustomTabsCallback");
            if (iin == null || !(iin instanceof CustomTabsCallback)) {
                return new StubProxy(obj);
            }
            return (CustomTabsCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Declared outside the switch and set to null because case 6 leaves it unset when the
            // Uri flag is 0.
            Uri originAsUri = null;
            Bundle extras;
            Bundle relationExtras;
            switch (code) {
                // Binder interface transaction: reply with the descriptor
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query without calling any method.
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                case 2:
                    // Throws SecurityException when the caller wrote a different descriptor; every
                    // case checks this before reading any arguments.
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int event = data.readInt();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onNavigationEvent(event, extras);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String message = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onPostMessage(message, extras);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onMessageChannelReady(extras);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    String callbackName = data.readString();
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    onExtraCallback(callbackName, extras);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    int relation = data.readInt();
                    if (data.readInt() != 0) {
                        originAsUri = Uri.CREATOR.createFromParcel(data);
                    }
                    boolean result;
                    // The boolean arrives as an int, and any non-zero value counts as true.
                    if (data.readInt() != 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    if (data.readInt() != 0) {
                        relationExtras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        relationExtras = null;
                    }
                    onRelationshipValidationResult(relation, originAsUri, result, relationExtras);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
