/*
 * Shows news text saved in preferences inside a WebView and, when the button is pressed, records
 * that the news was read and returns to the caller. onCreate sets the layout before InitControls
 * looks up its views. A static helper separately downloads and parses an XML document from a URL,
 * with external entities replaced by empty input.
 */
package com.sydetro.touchretouchfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ViewNewsActivity extends Activity implements OnClickListener
{
	/**
	 * The preference file is shared by InitControls, which reads newsData, and onClick, which
	 * writes newsWereMarkedAsRead.
	 */
	public static final String PREFS_NAME = "NewsPrefs";
	
    @Override
	protected void onCreate(Bundle icicle)
    {
		SystemOperations.ShowLog("touchretouch", "onCreate ViewNewsActivity");
		
		super.onCreate(icicle);
	
		// This must run before InitControls, because findViewById returns null until the layout is
		// set.
		setContentView(R.layout.view_news);
    	
		InitControls();
	}
    
    /**
     * Opens the connection and parses the whole response as XML into a DOM. The stream is closed
     * in the finally block even when parsing throws, and the parse error then still reaches the
     * caller.
     */
    public static Document getDocument(String url) throws MalformedURLException, IOException, Exception {  
        URL aURL = new URL(url);
        URLConnection conn = aURL.openConnection();  
        DocumentBuilderFactory docBuilderFactory = 
        DocumentBuilderFactory.newInstance();  
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();  
        // never resolve external entities from downloaded documents
        docBuilder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // Returning an empty source rather than null keeps the parser from falling back to
                // fetching the systemId itself.
                return new InputSource(new StringReader(""));
            }
        });
          Document doc = null;
          InputStream stream = null;
        try {
        	stream = conn.getInputStream();
            doc = docBuilder.parse(stream);
        }
        finally {
          if (stream != null)
            stream.close();
        }

        return doc;
      }
    
    private void InitControls()
    {      
    	SharedPreferences prefs  = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	
    	// If nothing has been stored yet, this is the empty string, and the page gets an empty
    	// body.
    	final String newsData = prefs.getString("newsData", "");
        
        // newsData is inserted as is, so any HTML markup it holds is rendered rather than shown as
        // text.
        final String news = "<HTML>"
                  + "<HEAD>"
                  + "<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>" 
                  + "<TITLE>News</TITLE>"
                  + "</HEAD>"
        		  + "<BODY>"
                  + newsData
                  + "</BODY>"
                  + "</HTML>";   
            
            WebView wvNews = (WebView) findViewById(R.id.wv_news);  
            
                  
            wvNews.setBackgroundColor(0x00000000); //transparent background
            
            // With a null base URL, the WebView resolves relative links in the news against
            // about:blank.
            wvNews.loadDataWithBaseURL(null, news, "text/html", "utf-8", null);  
        
        Button btn = (Button) findViewById(R.id.BtnMarkAsRead);
        btn.setOnClickListener(this);
        
    }
    
 // An OnClickListener for the button
    public void onClick(View view){
    	// Return result to the parent activity
    	SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("newsWereMarkedAsRead", true);
        // commit writes synchronously, so the flag is saved before finish runs.
        editor.commit();
        // The parent can check for RESULT_FIRST_USER to learn that the news was marked as read.
        setResult(RESULT_FIRST_USER);
        finish();
    }
}
