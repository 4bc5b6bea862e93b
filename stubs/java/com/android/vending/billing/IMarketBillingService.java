// Stand-in for the market's billing service interface (com.android.vending.billing), as the app
// sees it when bound: requests go in as Bundles, answers come back as Bundles. Only a service in
// the same process is reached; the market itself is not rebuilt.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface
{
    Bundle sendBillingRequest( Bundle bundle ) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService
    {
        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        public Stub()
        {
            attachInterface( this, DESCRIPTOR );
        }

        public static IMarketBillingService asInterface( IBinder binder )
        {
            // A binder from another process yields null here, whereas AIDL-generated code wraps
            // such a binder in a proxy.
            return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface( DESCRIPTOR );
        }

        public IBinder asBinder()
        {
            return this;
        }
    }
}
