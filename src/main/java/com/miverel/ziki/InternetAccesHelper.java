/*
 * Fetches text pages over HTTP with retries, downloads files into the app's files directory, and
 * checks whether the active network is Wi-Fi. getHtml calls getHtmlOnce up to five times; each try
 * runs a GET through webClient and reads the body with readResponse. Every failure becomes the
 * string "InternetError". The fields req, sb and in are shared between calls, and getHtml is
 * synchronized, so calls on one instance don't overlap while using them.
 */
package com.miverel.ziki;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class InternetAccesHelper
	{
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpGet httpRequest = null;
	
		HttpResponse httpResponse;
		private HttpClient webClient = new DefaultHttpClient();
		HttpUriRequest req;
		StringBuffer sb;
		BufferedReader in;
		HttpResponse response;
		HttpEntity entity;
		byte[] buffer = new byte[10000];
		
		public InternetAccesHelper()
			{
		
			}
		
		//**
		// ściągnięcie strony lub pliku JSON
		
		public synchronized String getHtml (String http) 
			{
				String source="";
				
				// Tries at most five times and stops at the first result without the marker; for
				// example, if two tries fail and the third succeeds, the loop ends with i at 2.
				for (int i=0;i<5;i++)
					{
						source=getHtmlOnce(http);
						if (!source.contains("InternetError")) break;
						
					}
				// After five failures the result is exactly the marker, and so is a real page
				// whose text happens to contain "InternetError".
				if (source.contains("InternetError")) source="InternetError";
					
				return source;
			}

		private String getHtmlOnce (String http)
			{
			try 
				{
					// IOException and IllegalStateException from execute, and
					// NullPointerException, all end in the marker.
					req = new HttpGet (http);
					
					try 
					   	{
				   			return readResponse(webClient.execute(req));
				   			
					   	} 
					catch (IOException e) {} 
					catch (IllegalStateException e) {}
				} 
			catch (NullPointerException e) {}
				
			return "InternetError";
			}
		public String download(String url)
			{
			// Null characters are stripped before the file name is taken.
			url=url.replace("\0","");
			// The name is the text after the last "/", e.g. "host/img/a.png" gives "a.png"; with
			// no slash, lastIndexOf gives -1 and the whole string is used.
			final String FILENAME = url.substring(url.lastIndexOf("/") + 1);
			
			// The name is returned even when the download failed, because loadImageFromUrl only
			// logs its IOException.
			loadImageFromUrl(url);
			
			
				
			return FILENAME;
			}
		
		public void loadImageFromUrl(String url)
			{
			try
				{
				
				
				//paste to path
				File file = new File("/data/data/com.miverel.ziki/files/"+url.substring(url.lastIndexOf("/")+1));

				// get from server
				if (!url.contains("http://") && !url.contains("https://")) url= "http://"+url;
				
				URL urlc = new URL(url);

				URLConnection ucon = urlc.openConnection();
				ucon.connect();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(10000);
			
				int current = 0;
				while ((current = bis.read()) != -1) baf.append((byte) current);
				bis.close();

				// An existing file with the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
		
				try { fos.write(baf.toByteArray()); }
				finally { fos.close(); }

				}
			catch (IOException e) { Log.d(CommonUtilities.TAG, e.toString());}
			}
			
		// odczyt strony
		private String readResponse(HttpResponse res) 
			{
				String page="";
				
			try 
				{ 
					in = new BufferedReader (new InputStreamReader(res.getEntity().getContent())); 
					
					sb = new StringBuffer ("");
					String line = "";
					// Each line gets the platform separator appended, so a page ends with one even
					// if the body didn't; an empty body gives "".
					String NL = System.getProperty("line.separator");
					
				   	while ((line = in.readLine()) != null) {sb.append(line + NL);}
		
					page = sb.toString();
					// The full body is printed to standard output on every fetch.
					System.out.println(page);
				 } catch (IOException e) { page = "InternetError"; }
				 finally { try { if (in != null) in.close(); } catch (IOException e) { } }
		
				// A read failure returns the error marker, so getHtml tries again.
				return page;
			}
		
		public boolean isWifiConnected (Context cntx)
			{
				ConnectivityManager conMan = (ConnectivityManager) cntx.getSystemService (Context.CONNECTIVITY_SERVICE);
		
				// Without an active network the result is false; only TYPE_WIFI gives true, so
				// mobile data gives false.
				if ( conMan.getActiveNetworkInfo() != null )
					{
						if (conMan.getActiveNetworkInfo ().getType() == ConnectivityManager.TYPE_WIFI)
							return true;
		
						else return false;
					}
				
				return false;
			}
		
	}
