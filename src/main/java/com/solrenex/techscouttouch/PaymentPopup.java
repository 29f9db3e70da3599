/*
 * Lets the user buy one of two cloud subscriptions through the Play in-app billing service.
 * onCreate tags each button with its SKU and binds the billing service. A shared click listener
 * reads the tag and asks the service for a buy intent, which it launches for a result.
 * onActivityResult parses the returned purchase JSON and, for either cloud SKU, marks the user
 * subscribed and swaps this popup for the cloud settings screen. mService is set only while the
 * service is connected, so purchases depend on the binding having completed.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPopup extends Activity {

    private static final String TAG = "PaymentPopup";
    /**
     * Identifies the billing flow's result in onActivityResult.
     */
    private static final int SEND_PURCHASE_REQUEST_CODE = 2001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_popup);

        Button monthButton = (Button) findViewById(R.id.purchase_1month);
        // The tag carries the SKU, so one listener can serve both buttons.
        monthButton.setTag("tech_cloud_monthly");
        monthButton.setOnClickListener(onPurchaseClickListener);

        Button yearButton = (Button) findViewById(R.id.purchase_1year);
        yearButton.setTag("tech_cloud_yearly");
        yearButton.setOnClickListener(onPurchaseClickListener);

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when the service has connected; mService is null before connection and
        // after a disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    View.OnClickListener onPurchaseClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Tags other than the two cloud SKUs are ignored.
            if (view.getTag().equals("tech_cloud_monthly")) {
                Log.d(TAG, "User clicked Purchase Monthly");
                purchaseItem("tech_cloud_monthly");
            } else if (view.getTag().equals("tech_cloud_yearly")) {
                Log.d(TAG, "User clicked Purchase Yearly");
                purchaseItem("tech_cloud_yearly");
            }
        }
    };

    IInAppBillingService mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    private void purchaseItem(String sku) {
        try {
            // Asks billing API version 3 for a subscription buy intent; mService must already be
            // connected.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    sku, "subs", null);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Launches the Play purchase screen; the empty fill-in intent and zero flag values
            // leave the pending intent as it is, and the outcome returns to onActivityResult under
            // SEND_PURCHASE_REQUEST_CODE.
            startIntentSenderForResult(pendingIntent.getIntentSender(), SEND_PURCHASE_REQUEST_CODE,
                    new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SEND_PURCHASE_REQUEST_CODE) {
            // A missing RESPONSE_CODE extra reads as 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Only a RESULT_OK outcome is parsed, and the purchase JSON's productId decides
            // whether the subscription flag is set.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    if ("tech_cloud_monthly".equals(sku) || "tech_cloud_yearly".equals(sku)) {
                        CloudUtilities.getInstance().setSubscribed(true);
                        // finish() only schedules this popup to close, so the cloud settings
                        // screen can still be started right after it.
                        finish();
                        startActivity(new Intent(this, CloudSettingsActivity.class));
                    }
                }
                catch (JSONException e) {
                    Log.e(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();
                }
            } else if (responseCode == 0) {
                // Reached when the flow did not return RESULT_OK but the response code is 0 or
                // absent; this is only logged.
                Log.d(TAG, "Cancelled purchase.");
            }
        }
    }
}
