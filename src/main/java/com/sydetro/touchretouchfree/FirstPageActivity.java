/*
 * Start screen of the photo retouching app: the user takes a photo with the camera or picks one
 * from the gallery and is sent to the editor, or opens info, what's-new, video, "like" and news
 * screens. A camera or gallery pick first calls StartLongOperation, which shows a progress layout,
 * disables buttons and blocks Back. The pick result arrives in onActivityResult or through the
 * ImagePicker callbacks, which then start TouchRetouchActivity; the progress state is cleared when
 * a pick fails or is cancelled. A background thread started in onStart may query a news server.
 * The results are kept in the "NewsPrefs" preferences and handed to the main thread through a
 * Handler, which shows or hides the news button with a drawn count badge.
 */
package com.sydetro.touchretouchfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class FirstPageActivity extends Activity implements View.OnClickListener,
		ImagePickerInterface {

	/**
	 * Dialog ids handled by onCreateDialog; DIALOG_LIKE is instead used as the request code for
	 * DialogLikeActivity.
	 */
	static final private int DIALOG_SD_CARD_ERROR = 801;
	static final private int DIALOG_WATCH_VIDEO = 802;
	static final private int DIALOG_LIKE = 900;

	/**
	 * Request codes that onActivityResult switches on; each must differ from the others it shares
	 * that switch with.
	 */
	static final int GO_TO_EDITOR_REQUEST = 302;
	static final int GO_TO_NEWS_REQUEST = 304;
	private ImagePicker m_imgPicker;

	/**
	 * Gate for every news lookup: while false, neither onStart nor the news result branch ever
	 * calls HaveNews or changes the news button.
	 */
	private static final boolean APP_HAVE_NEWS = false;

	protected static final int VIDEO_YOUTUBE = 0;
	protected static final int VIDEO_LOCAL = 1;
	private static final String URL_VIDEO_BASIC = "http://www.youtube.com/watch?v=S7WvFjWZvAU";
	private static final String URL_VIDEO_ADVANCED = "http://www.youtube.com/watch?v=i8MfIV0c8d0";
	/**
	 * Static, so the value is shared by every instance of this activity in the process.
	 */
	private static int m_chosed_video = VIDEO_YOUTUBE;

	public static final String PREFS_NAME = "NewsPrefs";
	private static final String URL_FACEBOOK_FUNPAGE = "http://www.facebook.com/pages/TouchRetouch/127071470663574";
	private static final String HTTP_URL_MARKET = "https://market.android.com/details?id=com.sydetro.touchretouchfree";
	private static final String HTTP_AMAZON_MARKET = "http://www.amazon.com/gp/mas/dl/android?p=com.sydetro.touchretouch";

	public static final int LIKE_FACEBOOK = 1001;
	public static final int LIKE_TELL_A_FRIEND = 1002;
	public static final int LIKE_RATE_ME = 1003;

	public static final String URL_MARKET = "market://details?id=com.sydetro.touchretouchfree";

	/**
	 * Written by the onStart background thread and read by the handler on the main thread.
	 */
	private ImageButton btnNews;
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. What 0 means news exist (draw the badge and
	 * show the button); what 1 means none (remove the button from the layout).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				ShowNewsNumber();
				btnNews.setVisibility(View.VISIBLE);
			}
				break;

			case 1:
				btnNews.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.view_first);

		InitControls();
		SystemOperations.ShowLog("touchretouch", "locale = "
				+ Locale.getDefault().getLanguage());
		// Below API 11 the screen is always locked to portrait; from API 13 only screens whose
		// smallest width is under 600dp are locked. API 11 and 12 keep the default orientation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			SystemOperations.ShowLog("touchretouch", "sdk_int < 11");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			SystemOperations.ShowLog("touchretouch", "sdk_int >>>> 11");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				SystemOperations.ShowLog("touchretouch", "sdk_int >>>> 13");
				Configuration config = getResources().getConfiguration();
				if (config.smallestScreenWidthDp < 600) {
					SystemOperations.ShowLog("touchretouch",
							"smallestScreenWidthDp 600");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// HaveNews may block on network I/O, so it runs off the UI thread and reports back only
		// through handler messages.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FirstPageActivity.this);
				boolean isNewsButtonEnabled = preferences.getBoolean("pref_check_show_news", false);
				
				btnNews = (ImageButton) findViewById(R.id.NewsBtn);
				if (APP_HAVE_NEWS && isNewsButtonEnabled) { 
					if (HaveNews())
						handler.sendEmptyMessage(0);
					else
						handler.sendEmptyMessage(1);	
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Clears the cache folder each time this activity is destroyed, including on rotation
		// where rotation is allowed.
		DeleteCacheFiles();
		super.onDestroy();
	}

	protected void InitControls() {
		TextView btnTakeFromCamera = (TextView) findViewById(R.id.CameraBtn);
		btnTakeFromCamera.setOnClickListener(this);

		TextView btnTakeFromGallery = (TextView) findViewById(R.id.GalleryBtn);
		btnTakeFromGallery.setOnClickListener(this);

		ImageButton btnInfo = (ImageButton) findViewById(R.id.FInfoBtn);
		btnInfo.setOnClickListener(this);

		ImageButton btnWhatsNew = (ImageButton) findViewById(R.id.WhatsNewBtn);
		btnWhatsNew.setOnClickListener(this);

		ImageButton btnWhatsFull = (ImageButton) findViewById(R.id.WhatsFullBtn);
		btnWhatsFull.setOnClickListener(this);

		// Local variable that hides the btnNews field; the field itself is assigned later in
		// onStart.
		ImageButton btnNews = (ImageButton) findViewById(R.id.NewsBtn);
		btnNews.setOnClickListener(this);

		ImageButton btnLike = (ImageButton) findViewById(R.id.LikeBtn);
		btnLike.setOnClickListener(this);

		TextView btnVideoBeg = (TextView) findViewById(R.id.VideoBegBtn);
		btnVideoBeg.setOnClickListener(this);

		TextView btnVideoPro = (TextView) findViewById(R.id.VideoProBtn);
		btnVideoPro.setOnClickListener(this);

		// The picker reports back through this activity's ImagePickerInterface methods
		// (onPicturePicked, onErrorWhilePick, onStartPickFromCameraError).
		m_imgPicker = new ImagePicker();
		m_imgPicker.SetImagePickerListener(this);
	}

	/**
	 * Fetches the URL and parses the whole response into a DOM tree in one blocking call; parse
	 * and I/O errors reach the caller.
	 */
	public static Document getDocument(String url) throws MalformedURLException,
			IOException, Exception {

		URL documentUrl = new URL(url);
		URLConnection conn = documentUrl.openConnection();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Fallback for parsers that do not recognise the feature: entity references are then
			// left unexpanded instead.
			factory.setExpandEntityReferences(false);
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputStream stream = null;
		try {
			stream = conn.getInputStream();
			return builder.parse(stream);
		} finally {
			// Runs on success and on a parse failure alike, so the connection stream is not left
			// open.
			if (stream != null)
				stream.close();
		}
	}

	/**
	 * Returns whether there are unread news. At most once per day it asks the server for its
	 * latest news version. If that version is above the saved one, it saves the new version, the
	 * news count and the locale-specific text, clears the read flag and returns true. Between
	 * checks it returns true only while the saved news are not marked read.
	 */
	public boolean HaveNews() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		int lastVerNews = settings.getInt("latestNewsVersion", 0);
		boolean newsWereMarkedAsRead = settings.getBoolean(
				"newsWereMarkedAsRead", false);
		SystemOperations.ShowLog("touchretouch", "Saved lastVerNews = "
				+ lastVerNews);
		// Example: the last check was 30 hours ago and the saved version is 3. The server is asked
		// with version=3; if it answers 5, then 5 > 3, so 5 is stored and the method returns true.
		if (needToCheckVersionFromSite()) {
			SystemOperations.ShowLog("touchretouch",
					"need to check version from site");
			try {
				Document doc = getDocument("http://news.example/news_android.php?version="
						+ lastVerNews);
				NodeList nodes = doc.getElementsByTagName("version");
				String version = nodes.item(0).getFirstChild().getNodeValue();
				int current_news_ver = Integer.parseInt(version);
				long time = System.currentTimeMillis();
				SharedPreferences.Editor editorTime = settings.edit();
				// The check time is saved before the version is compared, so even a "no news"
				// answer postpones the next request by a day.
				editorTime.putString("lastTimeNewsVersionCheck", time + "");
				editorTime.commit();
				
				// The server reports 0 when it has no news; in that case nothing besides the check
				// time is stored.
				if (current_news_ver == 0) {// news not found
					return false;
				} else if (current_news_ver > lastVerNews) // есть новые новости
															// на сайте
				{
					SystemOperations.ShowLog("touchretouch",
							"current_news_ver > lastVerNews = "
									+ current_news_ver + " > " + lastVerNews);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("latestNewsVersion", current_news_ver);

					Document latestDoc = getDocument("http://news.example/news_android.php");
					NodeList newsNodes = latestDoc
							.getElementsByTagName("number_of_news");
					int numOfNews = Integer.parseInt(newsNodes.item(0)
							.getFirstChild().getNodeValue());

					// здесь я проверяю номер
					// локалы текущей
					String tagName = GetTagName();

					// тут добавляю только того, подтэга, который соответствует
					// локале
					newsNodes = doc.getElementsByTagName(tagName);
					// The text comes from the first response's element named after the locale tag;
					// a missing element throws, which the catch below turns into false before
					// commit runs.
					String newsData = newsNodes.item(0).getFirstChild()
							.getNodeValue();
					editor.putString("newsData", newsData);
					editor.putInt("numOfNews", numOfNews);
					editor.putBoolean("newsWereMarkedAsRead", false);
					// commit writes the version, text, count and cleared read flag together, so a
					// failure earlier in this block leaves none of them stored.
					editor.commit();

					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				// Any network, parse or number error is only logged; the method then reports no
				// news.
				SystemOperations.ShowLog("touchretouch", "XML Pasing Exception = " + e);
			}
			return false;
		} else {
			// No server check is due, so the answer comes from the stored read flag alone.
			if (!newsWereMarkedAsRead)
				return true;
			return false;
		}
	}

	/**
	 * Maps the default locale's language to a news tag name. Only the seven listed languages get
	 * their own tag; any other language, for example "pl", falls back to "EN". Portuguese maps to
	 * "PR", not "PT".
	 */
	private String GetTagName() {
		String tagName = "";
		// метки RU - русский, FR - французский, DE - немецкий, IT -
		// итальянский, JP - японский, ES - испанский, PR - португальский,
		// остальные английский.
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
			tagName = "RU";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
			tagName = "FR";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
			tagName = "DE";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("it")) {
			tagName = "IT";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ja")) {
			tagName = "JP";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("es")) {
			tagName = "ES";
		} else if (Locale.getDefault().getLanguage().equalsIgnoreCase("pt")) {
			tagName = "PR";
		} else {
			tagName = "EN";
		}
		return tagName;
	}

	private boolean needToCheckVersionFromSite() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		// The time is stored as a string and parsed back to a long. The default "0" makes the
		// first ever call return true, since the current time is far more than a day past zero.
		long lastTimeNewsVersionCheck = Long.parseLong(settings.getString(
				"lastTimeNewsVersionCheck", "0"));
		long cur_time = System.currentTimeMillis();
		// 1000 * 60 * 60 * 24 = 86,400,000 ms; the product fits in an int, so it does not overflow
		// before the comparison with the long.
		if (cur_time - lastTimeNewsVersionCheck > 1000 * 60 * 60 * 24) // 1 day
																		// in
																		// millis
		{
			return true;
		} else {
			return false;
		}
	}

	public void onClick(View view) {
		// Each branch compares the clicked view by identity with a view looked up by id. The
		// checks are independent ifs, so a view matching none of them is simply ignored.
		if (view == findViewById(R.id.CameraBtn)) {
			OnCameraSelected();
		}

		if (view == findViewById(R.id.GalleryBtn)) {
			OnGalerySelected();
		}
		if (view == findViewById(R.id.FInfoBtn)) {
			OnInfoBtnSelected();
		}
		if (view == findViewById(R.id.WhatsNewBtn)) {
			OnWhatsNewSelected();
		}
		if (view == findViewById(R.id.WhatsFullBtn)) {
			OnWhatsFullSelected();
		}
		if (view == findViewById(R.id.NewsBtn)) {
			OnNewsSelected();
		}

		if (view == findViewById(R.id.LikeBtn)) {
			OnLikeSelected();
		}

		if (view == findViewById(R.id.VideoBegBtn)) {
			OnVideoBegSelected();
		}
		if (view == findViewById(R.id.VideoProBtn)) {
			OnVideoProSelected();
		}

	}

	@SuppressLint("NewApi")
	private void OnWhatsNewSelected() {
		// Same screen-size split as in onCreate: phones get ViewWhatsNewActivity; screens at least
		// 600dp wide, and API 11–12 devices, get ViewWhatsNewPad.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			SystemOperations.ShowLog("touchretouch", "sdk_int < 11");
			Intent intent = new Intent(FirstPageActivity.this,
					ViewWhatsNewActivity.class);
			startActivity(intent);
		} else {
			SystemOperations.ShowLog("touchretouch", "sdk_int >>>> 11");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				SystemOperations.ShowLog("touchretouch", "sdk_int >>>> 13");
				Configuration config = getResources().getConfiguration();
				if (config.smallestScreenWidthDp < 600) {
					SystemOperations.ShowLog("touchretouch",
							"smallestScreenWidthDp 600");
					Intent intent = new Intent(FirstPageActivity.this,
							ViewWhatsNewActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FirstPageActivity.this,
							ViewWhatsNewPad.class);
					startActivity(intent);
				}
			} else {
				// API 11 and 12 run on tablets only, so they get the pad screen.
				Intent intent = new Intent(FirstPageActivity.this,
						ViewWhatsNewPad.class);
				startActivity(intent);
			}
		}
	}

	private void OnWhatsFullSelected() {
		Intent intent = new Intent(FirstPageActivity.this,
				ViewWhatsFullActivity.class);
		startActivity(intent);
	}

	private void OnVideoProSelected() {
		startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(URL_VIDEO_ADVANCED)));
	}

	private void OnVideoBegSelected() {
		startActivity(new Intent(
				Intent.ACTION_VIEW,
				Uri.parse(URL_VIDEO_BASIC)));
	}

	/**
	 * The three labels are passed in this order. The choice comes back through the static
	 * DialogLikeActivity.ClickedItem, read in onActivityResult under DIALOG_LIKE.
	 */
	private void OnLikeSelected() {
		Intent next = new Intent();
		next.setClass(FirstPageActivity.this, DialogLikeActivity.class);

		ArrayList<String> likeItems = new ArrayList<String>();
		likeItems.add(getString(R.string.like_facebook));
		likeItems.add(getString(R.string.like_friend));
		likeItems.add(getString(R.string.like_rate_me));
		next.putExtra("like_items", likeItems);
		startActivityForResult(next, DIALOG_LIKE);
	}

	private void OnNewsSelected() {
		Intent next = new Intent();
		next.setClass(FirstPageActivity.this, ViewNewsActivity.class);
		startActivityForResult(next, GO_TO_NEWS_REQUEST);
	}

	private void OnInfoBtnSelected() {
		Intent intent = new Intent(FirstPageActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * True from StartLongOperation until FinishLongOperation; while true onBackPressed refuses to
	 * close the screen.
	 */
	private boolean m_longOperationStarted = false;

	/**
	 * Paired with FinishLongOperation; every pick path must end in one of them, or the buttons
	 * stay disabled and Back stays blocked.
	 */
	private void StartLongOperation() {
		m_longOperationStarted = true;
		findViewById(R.id.ProgressLayout).setVisibility(View.VISIBLE);
		DisableAllButtons();
	}

	private void FinishLongOperation() {
		m_longOperationStarted = false;
		findViewById(R.id.ProgressLayout).setVisibility(View.INVISIBLE);
		EnableAllButtons();
	}

	private void SetButtonEnable(int buttonId, boolean enabled) {
		View btn = findViewById(buttonId);
		btn.setEnabled(enabled);
	}

	private void DisableAllButtons() {
		SetButtonEnable(R.id.CameraBtn, false);
		SetButtonEnable(R.id.GalleryBtn, false);
		SetButtonEnable(R.id.FInfoBtn, false);
		SetButtonEnable(R.id.WhatsNewBtn, false);
		SetButtonEnable(R.id.NewsBtn, false);
		SetButtonEnable(R.id.LikeBtn, false);
		SetButtonEnable(R.id.VideoBegBtn, false);
		SetButtonEnable(R.id.VideoProBtn, false);
	}

	private void EnableAllButtons() {
		SetButtonEnable(R.id.CameraBtn, true);
		SetButtonEnable(R.id.GalleryBtn, true);
		SetButtonEnable(R.id.FInfoBtn, true);
		SetButtonEnable(R.id.WhatsNewBtn, true);
		SetButtonEnable(R.id.NewsBtn, true);
		SetButtonEnable(R.id.LikeBtn, true);
		SetButtonEnable(R.id.VideoBegBtn, true);
		SetButtonEnable(R.id.VideoProBtn, true);
	}

	/**
	 * Builds <external storage>/touchretouchfree/.temp and creates it when missing; the mkdirs
	 * result is not checked, so the path may be returned for a folder that could not be made.
	 */
	public String GetTempFolderPath() {
		String path = Environment.getExternalStorageDirectory().toString();

		path += File.separator + "touchretouchfree" + File.separator + ".temp";

		File trFolder = new File(path);
		if (!trFolder.exists()) {
			trFolder.mkdirs();
		}

		return path;
	}

	private void OnCameraSelected() {
		StartLongOperation();
		m_imgPicker.StartPickFromCamera();
	}

	/**
	 * Progress stays shown until the gallery answer arrives in onActivityResult, or
	 * OpenPictureFromLibrary fails at once.
	 */
	private void OnGalerySelected() {
		StartLongOperation();
		OpenPictureFromLibrary();
	}

	private static final int PICK_IMAGE_REQUEST = 301;
	/**
	 * Equal to PICK_IMAGE_REQUEST (301), so gallery results are handled by the PICK_IMAGE_REQUEST
	 * case.
	 */
	static final private int GO_TO_GALERY_REQUEST = 301;
	static final private int GO_TO_CAMERA_REQUEST = 303;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		SystemOperations.ShowLog("touchretouch", "OnactivityResult firstPage");

		switch (requestCode) {

		case PICK_IMAGE_REQUEST:
			SystemOperations.ShowLog("touchretouch", "PICK_IMAGE_REQUEST");
			// On success the editor is opened with the picked content Uri and the progress state
			// stays on. It is cleared only when the editor later returns RESULT_CANCELED.
			if (resultCode == RESULT_OK) {
				StartPhotoEditorActivity(data.getData());
			} else
				// canceled
				FinishLongOperation();
			break;

		case GO_TO_CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {
				// The camera result data goes to the picker, which answers through the picker
				// callbacks further down; those end the progress state.
				m_imgPicker.PickImageFromCamera(data);
			} else if (resultCode == RESULT_CANCELED) {
				// canceled
				FinishLongOperation();
			}
			break;

		case GO_TO_EDITOR_REQUEST:
			// A result of 1 from the editor is passed on to this activity's own caller before it
			// closes, so the caller can close as well.
			if (resultCode == 1) {
				SystemOperations.ShowLog("touchretouch", "Finish Activity");
				setResult(1);
				finish();
			}
			if (resultCode == RESULT_CANCELED) {
				SystemOperations.ShowLog("touchretouch", "resultCode canceled");
				FinishLongOperation();
			}
			break;

		case GO_TO_NEWS_REQUEST:
			// The news screen returns RESULT_FIRST_USER to ask for a refresh. This repeats the
			// onStart check, but on the main thread, and hides the button with INVISIBLE (keeping
			// its space) rather than GONE.
			if (resultCode == RESULT_FIRST_USER) {
				{
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FirstPageActivity.this);
					boolean isNewsButtonEnabled = preferences.getBoolean("pref_check_show_news", false);
					ImageButton btnNews = (ImageButton) findViewById(R.id.NewsBtn);
					if (APP_HAVE_NEWS && isNewsButtonEnabled) 
					{
						if (HaveNews()) {
							ShowNewsNumber();
							btnNews.setVisibility(View.VISIBLE);
						} else
							btnNews.setVisibility(View.INVISIBLE);
					}
				}
			}
			break;
		case DIALOG_LIKE:
			if (resultCode == Activity.RESULT_OK) {

				// The choice is read from a static field of DialogLikeActivity rather than from
				// the result intent.
				int clickedItem = DialogLikeActivity.ClickedItem;

				switch (clickedItem) {
				case LIKE_FACEBOOK:
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(URL_FACEBOOK_FUNPAGE)));
					break;

				case LIKE_TELL_A_FRIEND:
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// The send intent is started from an activity, so this new-task flag is set
					// even though the system does not require it here.
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.setType("text/plain");

					String textToFriend = getString(R.string.text_tell_a_friend);
					// The market link is appended straight after the localized message, without a
					// separator.
					textToFriend += HTTP_URL_MARKET;

					emailIntent.putExtra(Intent.EXTRA_TEXT, textToFriend);

					this.startActivity(Intent.createChooser(emailIntent,
							getResources().getString(
									R.string.text_email_send_using)));
					break;

				case LIKE_RATE_ME:
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(URL_MARKET)));
					break;

				default:
					break;
				}

			}
			break;
		}
	}

	/**
	 * Draws the stored news count over the news drawable and puts the result on the button; a
	 * missing count is drawn as "0".
	 */
	private void ShowNewsNumber() {
		ImageButton btnNews = (ImageButton) findViewById(R.id.NewsBtn);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		int numOfNews = settings.getInt("numOfNews", 0);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.news);

		// Create an bmp the same height and width as our bitmap
		Bitmap cnvBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cnvBmp);

		String numberText = "" + numOfNews;

		Paint paint = new Paint();
		canvas.drawBitmap(bmp, 0, 0, paint);

		bmp.recycle();

		// должен быть int * 2, так как на большем разрешении размер
		// шрифта тоже больше,поэтому мы его подгоняем под нужный
		// размер
		float textSize = GetTextSize();
		SystemOperations.ShowLog("touchretouch", "textSize = " + textSize);
		// 27 - базовое расстояние от верхнего левого угла до центра круга
		float koef = textSize / 27f;
		// Halves the size: divide by 4 and multiply by 2, done in float.
		textSize = textSize / 4 * 2;

		SystemOperations.ShowLog("touchretouch", "koef = " + koef);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

		canvas.drawText(numberText, 57 * koef, 20 * koef, paint);

		btnNews.setImageBitmap(cnvBmp);
	}

	public float GetTextSize() {
		TextView txtView = (TextView) findViewById(R.id.firstTextSize);
		if (txtView != null) {
			return txtView.getTextSize();
		}
		return 0.0f;
	}

	/**
	 * Starts the progress state again before opening the editor. onPicturePicked clears it just
	 * before, so buttons stay disabled until the editor returns.
	 */
	public void StartPhotoEditorActivity(String path, String orient,
			int startType) {
		StartLongOperation();
		Intent next = new Intent();
		next.setClass(FirstPageActivity.this, TouchRetouchActivity.class);
		next.putExtra("picsource", startType);
		next.putExtra("picpath", path);
		next.putExtra("picorient", orient);
		startActivityForResult(next, GO_TO_EDITOR_REQUEST);
	}

	/**
	 * Unlike the path overload this does not call StartLongOperation; the gallery flow relies on
	 * the progress state started in OnGalerySelected.
	 */
	public void StartPhotoEditorActivity(Uri uri) {
		Intent next = new Intent();
		next.setClass(FirstPageActivity.this, TouchRetouchActivity.class);
		next.setData(uri);
		startActivityForResult(next, GO_TO_EDITOR_REQUEST);
	}

	/**
	 * Decodes the image at the Uri and writes it as a quality-100 JPEG to the given file. Every
	 * exception is printed and swallowed, so callers get no sign of failure. On an exception the
	 * stream is not closed and the bitmap is not recycled.
	 */
	public static void StoreImage(Context mContext, Uri imageLoc, File imageDir) {
		try {
			Bitmap bm = MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(), imageLoc);
			FileOutputStream out = new FileOutputStream(imageDir);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();

			bm.recycle();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void OpenPictureFromLibrary() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		// Without any app that can return an image, a short toast appears and the progress state
		// ends at once, since no result will come.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, GO_TO_GALERY_REQUEST);
		} else {
			Toast.makeText(FirstPageActivity.this,
					"Error", Toast.LENGTH_SHORT)
					.show();
			FinishLongOperation();
		}
	}

	private Dialog ShowSdCardNotAccepted() {
		return new AlertDialog.Builder(FirstPageActivity.this)
				.setTitle(getString(R.string.text_error))
				.setMessage(getString(R.string.text_sd_card_error))
				.setPositiveButton(getString(R.string.text_btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
	}

	/**
	 * Used by showDialog; DIALOG_SD_CARD_ERROR is raised from onStartPickFromCameraError. Unknown
	 * ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SD_CARD_ERROR:
			dialog = ShowSdCardNotAccepted();
			break;

		case DIALOG_WATCH_VIDEO:
			dialog = WatchOnYoutubeOrDownload();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.first_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_quit:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// Back closes the screen with RESULT_CANCELED only when no pick or editor start is in
		// progress; otherwise it shows a "processing" toast and does nothing else.
		if (!m_longOperationStarted) {
			this.setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			Toast.makeText(FirstPageActivity.this,
					getString(R.string.text_processing_image),
					Toast.LENGTH_SHORT).show();
		}
	}

	private Dialog WatchOnYoutubeOrDownload() {
		return null;
	}

	/**
	 * Returns <external storage>/touchretouchfree/.temp/.cache when it exists and null otherwise;
	 * unlike GetTempFolderPath it never creates the folder.
	 */
	public static File GetTempDirectory() {
		File res = null;
		String path = Environment.getExternalStorageDirectory().toString();

		path += File.separator + "touchretouchfree" + File.separator + ".temp"
				+ File.separator + ".cache";

		File trFolder = new File(path);
		if (trFolder.exists()) {
			res = trFolder;
		}
		return res;
	}

	private void DeleteCacheFiles() {
		File path = GetTempDirectory();
		if (path != null) {

			// Deletes only the direct entries of the cache folder. A sub-folder that is not empty
			// fails to delete, and that failure is only logged.
			File[] files_list = path.listFiles();
			SystemOperations.ShowLog("touchretouch", "List of files to delete "
					+ files_list.length);
			for (int i = 0; i < files_list.length; i++) {
				SystemOperations
						.ShowLog("touchretouch", "File " + i + " "
								+ files_list[i].getPath());
				boolean isDeleted = files_list[i].delete();
				if (!isDeleted) {
					SystemOperations.ShowLog("touchretouch",
							"File wasn't deleted : "
									+ files_list[i].getPath());
				}
			}
		}
	}

	/* Callback on image picked */
	public void onPicturePicked(String path, String orient, int source) {
		// The progress state is cleared and at once started again by StartPhotoEditorActivity, so
		// it lasts until the editor returns.
		FinishLongOperation();
		StartPhotoEditorActivity(path, orient, source);
	}

	/* Callback on image picker error */
	public void onErrorWhilePick(String error) {
		// Ends the progress state so the user can retry, and shows the picker's message as a
		// toast.
		FinishLongOperation();
		Toast.makeText(FirstPageActivity.this, error, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * The camera pick could not start: the progress state ends and the storage error dialog with a
	 * single OK button is shown.
	 */
	public void onStartPickFromCameraError(String error) {
		FinishLongOperation();
		showDialog(DIALOG_SD_CARD_ERROR);
	}
}
