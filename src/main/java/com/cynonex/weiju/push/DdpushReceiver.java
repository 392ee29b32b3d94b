/*
 * Takes broadcasts carrying the push message action, pulls the byte array extra and splits it into
 * a header and a body by an offset stored in the packet. Only the body text reaches PushCenter,
 * with platform code 2; the header is only logged.
 */
package com.cynonex.weiju.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynonex.weiju.utils.Logger2;

public class DdpushReceiver extends BroadcastReceiver {
	private static final String TAG = DdpushReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.cynonex.push.android.intent.MESSAGE".equals(intent.getAction()))
		{
			byte[] body = intent.getByteArrayExtra("extra.message");
			handlePushData( context, body );
		}
	}

	
	private void handlePushData( Context context, byte[] data )
	{
		// Eight bytes are the minimum: four for the fixed marker checked next and four for the
		// body offset.
		if( null==data || data.length<8 )
		{
			Logger2.error( TAG, "body data is too short" );
			return;
		}
		
		if (!((data[0]=='x') && (data[1]=='V') && (data[2]=='4') && (data[3]==18)))
		{
			Logger2.error( TAG, "head is not 0x12345678" );
			return;
		}
		
		int dataOffset = 0;
		
		// little-endian offset of the body within the packet
		dataOffset = (data[7] & 0xff) << 24 | (data[6] & 0xff) << 16 | (data[5] & 0xff) << 8 | (data[4] & 0xff) ;
		Logger2.info( TAG, "dataOffset="+dataOffset );
		// The offset must lie within 8 to the length: for a 100-byte packet with offset 40, bytes
		// 8 to 39 become the header and 40 to 99 the body; an offset equal to the length gives an
		// empty body.
		if( dataOffset>=8 && dataOffset<=data.length )
		{
			String headJson = new String(data, 8, dataOffset-8);
			Logger2.info( TAG, "headJson="+headJson );
			
			String bodyJson = new String(data, dataOffset, data.length-dataOffset );
			Logger2.info( TAG, "bodyJson="+bodyJson );
			
			PushCenter.getInstance().handlePush( 2, bodyJson );
		}
		else
		{
			Logger2.error( TAG, "dataOffset error" );
		}
		
	}
}
