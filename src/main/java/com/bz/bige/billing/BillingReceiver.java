package com.bz.bige.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the market's billing broadcasts, declared in the manifest, and hands each to a
 * BillingService.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BillingService service = new BillingService();
		service.setContext(context.getApplicationContext());
		service.handleCommand(intent);
	}
}
