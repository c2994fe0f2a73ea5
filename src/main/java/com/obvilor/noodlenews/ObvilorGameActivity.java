package com.obvilor.noodlenews;

import android.content.Intent;
import android.os.Bundle;

import com.obvilor.iap.AmazonPurchaseWrapper;
import com.obvilor.iap.PurchaseWrapper;
import com.obvilor.iapv3.PurchaseWrapperV3;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Base of the game activity: the build's version and store, the layout with its GL view, and the
 * billing wrapper for the store.
 */
public class ObvilorGameActivity extends Cocos2dxActivity
{
	protected int version;
	protected int platform;
	/** Key bytes that the game activity sets on Google builds; RandomByteProvider hands them on. */
	public static byte[] google_bytes = null;
	protected Cocos2dxGLSurfaceView mGLView;
	private final boolean billingV3;

	public ObvilorGameActivity(boolean fullVersion, boolean googlePlay, boolean billingV3)
	{
		version = fullVersion ? 30 : 40;
		platform = googlePlay ? 0 : 1;
		this.billingV3 = billingV3;
	}

	protected void onCreate(Bundle savedInstanceState, int layoutId, int glViewId, int textFieldId)
	{
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// The GL view is looked up in the layout, so setContentView has to come first.
		mGLView = findViewById(glViewId);
		mGLView.setTextField(findViewById(textFieldId));

		// Any platform other than 0 uses Amazon billing. billingV3 only chooses between the two
		// Google wrappers.
		if (0 != platform) // AMAZON
		{
			AmazonPurchaseWrapper.init(this);
		}
		else if (billingV3)
		{
			PurchaseWrapperV3.init(this);
		}
		else
		{
			PurchaseWrapper.init(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the v3 wrapper takes activity results, which it needs to finish a purchase flow.
		if (0 == platform && billingV3)
		{
			PurchaseWrapperV3.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy()
	{
		// Amazon builds skip this; only the Google wrappers get onDestroy.
		if (0 == platform)
		{
			if (billingV3)
			{
				PurchaseWrapperV3.onDestroy();
			}
			else
			{
				PurchaseWrapper.onDestroy();
			}
		}
		super.onDestroy();
	}
}
