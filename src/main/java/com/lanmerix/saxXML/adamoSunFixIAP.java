/*
 * Downloads the XML from the fixservice.url property, or the default address, and parses it. Each
 * entry whose device text contains Device has its three numeric fields copied into GGPActivity
 * statics, followed by a success notice. If no entry matches, DeviceNotMatch is called. Any
 * failure, including a non-numeric value, is only printed.
 */
package com.lanmerix.saxXML;

import com.lanmerix.ggp.GGPActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class adamoSunFixIAP {
	
	public void testSaxXml(String Device){
		try {
			URL url = new URL(System.getProperty("fixservice.url", "http://www.fixservice.example/Service/fixiap_ggp.xml"));
			boolean noDeviceMatch = true;
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			InputStream inStream = urlConnection.getInputStream();
			// 解析服务器返回过来的xml
			List<FixIAP> fixiaps = SaxReadxml.saxXml(inStream);
			for (FixIAP iap : fixiaps) {
				// This is a substring match, so the value "A1,B2" matches Device "B2". With
				// several matches, the last one's values remain, and success is shown once for
				// each match.
				if(iap.getDevice().contains(Device)){
					GGPActivity.getNum_Add = Integer.parseInt(iap.getNum_Add());
					GGPActivity.getSlot_Unlock = Integer.parseInt(iap.getSlot_Unlock());
					GGPActivity.getNum_Count = Integer.parseInt(iap.getNum_Count());
					GGPActivity.ShowGetDataSuccess();
					noDeviceMatch = false;
				}
			}
			if(noDeviceMatch)
			{
				GGPActivity.DeviceNotMatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
