/*
 * Hosts a WebView showing the tips page on TIPS_HOST with JavaScript enabled and a Java bridge
 * registered as "apkshare". The page calls clickOnAndroid with a pack URL; after the host check it
 * queues message 0 to show a progress dialog and starts a Downloader thread. The thread reads the
 * URL as a zip archive and writes its entries to picsite.xml in the app's files directory. The
 * main-thread handler then either dismisses the dialog, sets SmsListActivity.startFlag and
 * switches MainActivity.tabHost to tab 0 so the list reloads on resume, or shows the failure
 * dialog.
 */
package com.valdavan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SmsWebView extends Activity {
	private WebView mWebView;
	/**
	 * Created by startProgress and dismissed by handler cases -1 and 1, all on the main thread.
	 */
	public ProgressDialog pd;
	/**
	 * Set by the bridge call and read later by the Downloader thread.
	 */
	public URL gUrl;
	public String fileName = "picsite.xml";
	private String dataPath;
	public String filePath;
	
	private static final int DIALOG_FAIL = 1;
	private static final String TIPS_HOST = "tips.example";
	 /**
	  * Built on the main thread, so messages from the download thread are handled there, where
	  * dialogs and tabs may be touched.
	  */
	 Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case -1: pd.dismiss();		 
					 showDialog(DIALOG_FAIL);	
					 break;
			case 0: startProgress();         				
					break;
			case 1: pd.dismiss();
			SmsListActivity.startFlag = true;
			MainActivity.tabHost.setCurrentTab(0);
			 }
		}
	}; 
	
	 public void startProgress(){
	     	pd = ProgressDialog.show(SmsWebView.this,"","Downloading......");
	     }

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.smswebview);
		dataPath = getFilesDir() + "/";

		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
				"apkshare");	
		mWebView.loadUrl("http://" + TIPS_HOST + "/tips.php?c=002002");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// Back first steps through the page history and only leaves the activity when there is
		// none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Called through showDialog, which keeps the built dialog and reuses it on later failures.
	 */
	protected Dialog onCreateDialog(int id)
    {
            Dialog dialog = null;
            switch (id)
            {
            case DIALOG_FAIL:
                    dialog = buildFailDialog(this);
                    break;
            }
            return dialog;
    }
	
	private Dialog buildFailDialog(Context context)
    {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Fail DownLoad");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
            });
            return builder.create();
    }
	
	final class MyWebChromeClient extends WebChromeClient {
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Confirms page alerts at once without showing anything, so page script carries on.
			result.confirm();
			return true;
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        view.loadUrl(url);  
	        return true;  
	       }
		
		 public void onProgressChanged(WebView view, int newProgress) {           
             // WebView reports 0 to 100 and the window progress bar takes 0 to 10000, so 50
             // becomes 5000.
             SmsWebView.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);   
             super.onProgressChanged( view,  newProgress);
		 }
		}
	
	     final class MyWebClient extends WebViewClient
	 	{
	 	/**
	 	 * Keeps every navigation inside this WebView instead of passing it to another app.
	 	 */
	 	public boolean shouldOverrideUrlLoading(WebView view,String url) 
	 	{ 
	 	    view.loadUrl(url); 
	 	    return true; 
	 	} 
	 	public void onPageFinished(WebView view,String url) 
	 	{ 
	 	super.onPageFinished(view,url); 
	 	} 
	 	public void onPageStarted(WebView view,String url,Bitmap favicon) 
	 	{ 
	 	super.onPageStarted(view,url,favicon); 
	 	} 
	 	}
	

	final class DemoJavaScriptInterface {

		
		public void clickOnAndroid(String packUrl) {	
			int index = packUrl.indexOf("title");
			// For "...?title=My+Pack", index+6 skips "title=" and gives "My Pack"; Math.min keeps
			// the start inside the string.
			String fileName = packUrl.substring(Math.min(index+6, packUrl.length()));	
			fileName = fileName.replace('+', ' ');
			try {
				gUrl = new URL(packUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A malformed URL aborts before any dialog or thread is started.
				return;
			}
			// any page in the view can call this: download packs from the tips site only
			if (!TIPS_HOST.equals(gUrl.getHost()))
				return;
			// Queued before the thread starts, so startProgress creates pd before the handler can
			// reach a result message that dismisses it.
			Message msg = new Message();
			msg.what =0 ;
			handler.sendMessage(msg);
			 Downloader downloader = new Downloader();
				downloader.start();				
		}
	
	}
	
private class Downloader extends Thread {	
	
		@Override
		public void run() {		
				try{
					download();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}catch(IOException e){
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
				}			
		}

		private void download() throws IOException {	
			
			File dataDir = new File(dataPath);
			// mkdir on an existing directory just returns false, so repeat downloads are
			// unaffected.
			dataDir.mkdir();
			
			URLConnection urlConn = gUrl.openConnection();
			InputStream inStream = urlConn.getInputStream();
			ZipInputStream zipStream = new ZipInputStream(inStream);
			
			ZipEntry entry = null;
			FileOutputStream out = null;
			byte[] buffer = new byte[65536];
			try {
			// every entry of the archive is written to the same tips file
			while((entry = zipStream.getNextEntry()) != null){
				// Later file entries overwrite earlier ones, so the last file entry in the archive
				// is what remains.
				File outFile = new File(dataPath+fileName);
				filePath = dataPath+fileName;
				if (entry.isDirectory()) {
					outFile.mkdir();
					continue;
				}

				outFile.createNewFile();
				out = new FileOutputStream(outFile);
				
				while (true) {
					int readBytes = zipStream.read(buffer, 0, buffer.length);
					// read returns -1 at the end of the current entry, ending the copy for that
					// entry.
					if (readBytes <= 0) {
						break;
					}
					out.write(buffer, 0, readBytes);
				}
				out.close();
			}
			} finally {
				// Also closes the stream when an exception interrupts an entry; closing an already
				// closed FileOutputStream does nothing.
				if (out != null)
					out.close();
				zipStream.close();
			}
			
			
		
		}
		/**
		 * Refills the shared SmsListActivity.smsList with URL-decoded lines like the activity's
		 * own loader, but leaves index unchanged.
		 */
		private boolean readPicFile(String path){
    		if(!SmsListActivity.smsList.isEmpty()){
    			SmsListActivity.smsList.clear();
    		}
	    	boolean flag = false;
		    try{
		    FileInputStream fis = new FileInputStream(path);
		    BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		    String str;
		    while((str=in.readLine())!=null){
		     Uri.decode(str);
		     SmsListActivity.smsList.add(Uri.decode(str));
		    }		
		    flag = true;
		    }catch(FileNotFoundException e){}catch(Exception e){}
		    return flag;
	      }
}

}
