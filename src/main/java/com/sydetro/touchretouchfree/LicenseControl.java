/*
 * Decides whether the app may start and stores the unlock state in the "NewsPrefs" shared
 * preferences. CanStartApp first passes the stored pref_value1/pref_value2 pair to the native
 * CheckReviewCode. If that check fails, it maps the stored pref_review_code through the private
 * CheckReviewCode to a millisecond limit and compares that limit with the clock.
 * IsReviewCodeCorrect and IsPromoCodeCorrect write this state: the first saves an accepted review
 * code, and the second saves a generated value and the server's answer, which it fetches as XML
 * through getDocument. A review code matches when it equals the md5 hex string, from index 24 on,
 * of a listed code followed by two fixed suffixes.
 */
package com.sydetro.touchretouchfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LicenseControl {
	
	/**
	 * IsReviewVersion returns this constant. No other member of this class reads it.
	 */
	private static final boolean IS_REVIEW_VERSION = true;

	/**
	 * CheckReviewCode hashes each entry of these arrays. A match in the June array returns
	 * JUNE_LIMIT and a match in the July array returns JULY_LIMIT. The June array is scanned
	 * first, so a code found in both would get the June limit.
	 */
	private static final String REVIEW_CODES_JUNE[] = { "June1", "June2", "June3", "June4", "June5", "June6", "June7", "June8", "June9", "June10", "June11", "June12", "June13", "June14" };
	private static final String REVIEW_CODES_JULY[] = { "July1", "July2", "July3", "July4", "July5", "July6", "July7", "July8", "July9", "July10" };
	/**
	 * CheckDeviceId trims each entry before comparing it, and it trims the incoming id as well.
	 */
	private static final String ALLOWED_DEVICE_IDS[] = { "c08a23085f06bb5a", };
	
	/**
	 * These are epoch milliseconds held as strings. Long.parseLong parses them on every match, and
	 * callers compare the result directly with System.currentTimeMillis().
	 */
	private static String JUNE_LIMIT = "1308085200000";
	private static String JULY_LIMIT = "1309467600000";
	
	public static boolean IsReviewVersion() {
		return IS_REVIEW_VERSION;
	}
	
	/**
	 * Reads the device's ANDROID_ID from secure settings and returns true only when it matches an
	 * entry of ALLOWED_DEVICE_IDS.
	 */
	public static boolean CanStartAppOnThisIf(Context context) {
		
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
					      Settings.Secure.ANDROID_ID); 
		
		return CheckDeviceId(deviceId);
	}
		
	/**
	 * result starts as true. Only the date check inside the failed native branch can turn it
	 * false, so a pair accepted by the native check always allows start.
	 */
	public static boolean CanStartApp(Context context) {
		
		long curTime = (System.currentTimeMillis());
		
		boolean result = true;
		
		SharedPreferences settings = context.getSharedPreferences("NewsPrefs", 0);
        // The "0" defaults let Integer.parseInt succeed on first launch. A stored value that is
        // not numeric would throw NumberFormatException out of this method.
        String value1 = settings.getString("pref_value1", "0");
        String value2 = settings.getString("pref_value2", "0");
        
        if (!TouchRetouchLib.CheckReviewCode(Integer.parseInt(value1), Integer.parseInt(value2))) {
        
        	String reviewCode = settings.getString("pref_review_code", "0");
        
        	// An unknown code, including the "0" default, yields 0. The difference below is then
        	// negative and the app is refused. For example, with limitDate 0 and any positive
        	// curTime, the difference is below 0.
        	long limitDate = CheckReviewCode(reviewCode);
        
        	SystemOperations.ShowLog("touchretouch", "limitDate = " + limitDate + " curTime = " + curTime);
        	
			// A difference of exactly 0 still allows start. IsReviewCodeCorrect, by contrast,
			// requires limitDate to be strictly greater than the clock.
			if (limitDate - curTime < 0) {
				SystemOperations.ShowLog("touchretouch", "limitDate-curTime < 0");
				result = false;
			} else {
				SystemOperations.ShowLog("touchretouch", "limitDate-curTime > 0");
			}
        
        }
         
		return result;
	}
	
	/**
	 * Scans the list linearly and stops at the first entry that the native compare accepts. When
	 * nothing matches it returns false.
	 */
	private static boolean CheckDeviceId(String deviceId) {
		boolean result = false;
		
		for (int i = 0; i < ALLOWED_DEVICE_IDS.length; i++) {
			
			SystemOperations.ShowLog("touchretouch1", "deviceId = " + deviceId);
			SystemOperations.ShowLog("touchretouch1", "adevceId = " + ALLOWED_DEVICE_IDS[i]);
			
			if (TouchRetouchLib.compare(deviceId.trim(), ALLOWED_DEVICE_IDS[i].trim())) {
				
				SystemOperations.ShowLog("touchretouch1", "return true");
				
				result = true;
				break;
			}
		}	
					
		return result;		
	}
	
	/**
	 * Maps the trimmed code to its limit. Only when that limit is still in the future does it save
	 * the trimmed code as pref_review_code, which later CanStartApp calls re-check against the
	 * clock. commit writes synchronously, and its return value is ignored here.
	 */
	public static boolean IsReviewCodeCorrect(CharSequence reviewCode, Context context) {
		
		boolean result = false;
		
		SystemOperations.ShowLog("touchretouch", "Review code = " + reviewCode.toString());
		
		long limitDate = CheckReviewCode(reviewCode.toString().trim());
		
		SystemOperations.ShowLog("touchretouch", "limitDate = " + limitDate );
		
		long curTime = (System.currentTimeMillis());
		
		if (limitDate > curTime) {  
			SystemOperations.ShowLog("touchretouch", "Review Code is correct!!!");
			
			SharedPreferences settings = context.getSharedPreferences("NewsPrefs", 0);
        	SharedPreferences.Editor editorTime = settings.edit();
        	editorTime.putString("pref_review_code", reviewCode.toString().trim());
		
        	editorTime.commit();
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Opens the URL and parses the response body into a DOM Document. The finally block closes the
	 * stream whether parsing succeeds or throws.
	 */
	public static Document getDocument(String inUrl) throws MalformedURLException, IOException, Exception {
		URL url = new URL(inUrl);
	    
	    URLConnection conn = url.openConnection();
	    
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // Refuse DOCTYPE declarations so no external entities are resolved
	    try {
	        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	    } catch (ParserConfigurationException e) {
	        // Runs only when the parser rejects the DOCTYPE feature, so entity references are
	        // still left unexpanded.
	        factory.setExpandEntityReferences(false);
	    }
        DocumentBuilder builder = factory.newDocumentBuilder();
        
        InputStream stream = null;
        try {
            stream = conn.getInputStream();
            return builder.parse(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }	    
	}
		
	/**
	 * Sends the URL-encoded promo code, the native GenValue1 output and ANDROID_ID as query
	 * parameters. It reads the text of the first result element as an int. If the native
	 * CompareValues accepts that int, the generated value is stored as pref_value1 and the answer
	 * as pref_value2, which is the pair CanStartApp checks on launch.
	 */
	public static boolean IsPromoCodeCorrect(CharSequence promoCode, Context context) throws MalformedURLException, IOException, Exception {
	
		boolean result = false;
		
		int value2 = TouchRetouchLib.GenValue1();
		
		SystemOperations.ShowLog("touchretouch", "value2 = " + value2);
		
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
			      Settings.Secure.ANDROID_ID);
		
		Document doc = getDocument("https://photo-app.example/promo_codes.php?value1=" + URLEncoder.encode(String.valueOf(promoCode), "UTF-8") + "&" + "value2="+ value2 +"&" + "value3=" + deviceId);		
		
		NodeList nodes=doc.getElementsByTagName("result");
		
		// If there is no result element, item(0) returns null and this line throws. Text that is
		// not numeric makes parseInt throw on the next line. Both exceptions propagate to the
		// caller.
		String promoAnswer=nodes.item(0).getFirstChild().getNodeValue();
		
		int res = Integer.parseInt(promoAnswer);
		
		SystemOperations.ShowLog("touchretouch", "result get from Alex = " + res);
		
		if (TouchRetouchLib.CompareValues(res)) {
			SystemOperations.ShowLog("touchretouch", "Review Code is correct!!!");
			
			SharedPreferences settings = context.getSharedPreferences("NewsPrefs", 0);
        	SharedPreferences.Editor editorTime = settings.edit();
        	
        	editorTime.putString("pref_value1", new Integer(value2).toString());
        	editorTime.putString("pref_value2", new Integer(res).toString());
		
        	// A failed commit is only logged, and the method still returns true.
        	if (!editorTime.commit()) {
        		SystemOperations.ShowLog("touchretouch", "can't commit!");
        	}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns the limit for the first listed code whose derived suffix matches code, otherwise 0.
	 * For example, a code equal to md5("June3" + both suffixes) from index 24 on returns the
	 * parsed JUNE_LIMIT.
	 */
	private static long CheckReviewCode(String code) {
		
		for(int i=0; i < REVIEW_CODES_JUNE.length; i++) {
			
SystemOperations.ShowLog("touchretouch", md5(REVIEW_CODES_JUNE[i] + "appmaker" + "touchretouch").substring(24));
			
			if (TouchRetouchLib.compare(code, md5(REVIEW_CODES_JUNE[i] + "appmaker" + "touchretouch").substring(24))) {
				return Long.parseLong(JUNE_LIMIT);
			}
		}
		
		for(int i=0; i < REVIEW_CODES_JULY.length; i++) {
			
			if (TouchRetouchLib.compare(code, md5(REVIEW_CODES_JULY[i] + "appmaker" + "touchretouch").substring(24))) {
				return Long.parseLong(JULY_LIMIT);
			}
		}
		
		return 0;
	}
	
	/**
	 * Looks at pref_value1, the value that IsPromoCodeCorrect writes. It does not look at
	 * pref_review_code.
	 */
	public static boolean IsReviewCodeEntered(Context context) {
		
		boolean result = false;
		
		SharedPreferences settings = context.getSharedPreferences("NewsPrefs", 0);
        String reviewCode = settings.getString("pref_value1", "0");
        
        if (reviewCode == "0") {
        	SystemOperations.ShowLog("touchretouch", "reviewCode == 0!");
        } else {
        	SystemOperations.ShowLog("touchretouch", "Code is already entered!");
        	
        	result = true;
        }
        
        return result;
	}
	
	// Hex digits are appended without zero padding
	public static String md5(String base) {
        // Hashes base.getBytes() using the platform default charset. Each byte is masked with 0xFF
        // so that negative bytes do not sign-extend: -1 becomes "ff" and 10 becomes "a". Returns
        // an empty string if MD5 is unavailable.
        try {
                MessageDigest digest = java.security.MessageDigest
                                .getInstance("MD5");
                digest.update(base.getBytes());
                byte[] hash = digest.digest();
                StringBuilder hex = new StringBuilder(hash.length * 2);
                for (byte b : hash) {
                        hex.append(Integer.toHexString(b & 0xFF));
                }
                return hex.toString();
        } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
        }
        return "";
	}
		
}
