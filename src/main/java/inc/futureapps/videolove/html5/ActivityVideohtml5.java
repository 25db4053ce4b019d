/*
 * Plays a video in a full-screen WebView and lets the user share it either as a text link or as a
 * downloaded MP4 file. onCreate reads the title and two video paths from the intent extras, loads
 * an embed page built from "video_path" and wires the buttons. Each share button asks "link or
 * file"; the file route reuses cache/VideosAmor/videoshare.mp4 if it exists, otherwise one of
 * three AsyncTasks downloads "video_path2" into it while a ProgressDialog from onCreateDialog
 * shows the percentage, and then opens a share chooser through FileProvider. onBackPressed deletes
 * that file, so each new visit downloads again.
 */
package inc.futureapps.videolove.html5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import inc.futureapps.videolove.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ActivityVideohtml5 extends Activity {

	/**
	 * Set only by onCreateDialog and written to by the tasks' updateProgress. It is non-null by
	 * then because each task calls showDialog in onPreExecute, before any progress is published.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog builds a dialog for this id only
	 * and returns null for any other.
	 */
	public static final int DIALOG_PROGRESS = 0;
	private WebView webView;
	/**
	 * Intent bundle read throughout: "titulo" is the title, "video_path" is appended to the embed
	 * page address, and "video_path2" is the direct file URL used for download, reload and the
	 * alternate link.
	 */
	private Bundle extras;

	/**
	 * Any successful getPackageInfo means the package is installed, and NameNotFoundException
	 * means it is not. The returned info is discarded, so the GET_ACTIVITIES flag does not change
	 * the result.
	 */
	private boolean isPackageInstalled(String packagename) {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// Every video is saved under this one fixed name, and the share buttons reuse the file
		// whenever it exists. Removing it here stops the next video opened from sharing this
		// video's file.
		File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
		if (arquivovideo.exists()) {
			arquivovideo.delete();
		}
		// Pausing the WebView before finish stops the video's playback and scripts while the
		// activity is torn down.
		webView.onPause();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// This runs only when the activity handles orientation changes itself instead of being
		// recreated. The new RelativeLayout params carry no layout rules, so any positioning from
		// the XML layout is dropped as well.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WebView webView = (WebView) findViewById(R.id.webView1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(params);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WebView webView = (WebView) findViewById(R.id.webView1);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					1300, 900);
			webView.setLayoutParams(params);

		}
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.webview);

		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// Hits are batched and sent every 1800 seconds, that is every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		// The tracker lives only in this local variable. Auto activity tracking, exception
		// reporting and advertising id collection are switched on for it here.
		Tracker tracker = analytics.newTracker("UA-00000000-0");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		extras = getIntent().getExtras();

		webView = (WebView) findViewById(R.id.webView1);
		// JavaScript, DOM storage and plugins are enabled for the embedded player page.
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The custom client handles certificate errors. Because it does not override URL loading,
		// links open inside this WebView and not in a browser.
		webView.setWebViewClient(new SslWebViewClient());

		TextView titulo = (TextView) findViewById(R.id.tvnome);
		titulo.setText(extras.getString("titulo"));

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				ProgressBar progresso = (ProgressBar) findViewById(R.id.pb1);
				ProgressBar progresso2 = (ProgressBar) findViewById(R.id.pb2);
				// The bars are shown again only when a new load starts while they are hidden. For
				// example, progress 30 makes both visible and sets 30, and progress 100 sets 100
				// and then hides them.
				if (progress < 100 && progresso.getVisibility() == ProgressBar.GONE) {
					progresso.setVisibility(ProgressBar.VISIBLE);
					progresso2.setVisibility(ProgressBar.VISIBLE);
				}
				progresso.setProgress(progress);
				progresso2.setProgress(progress);
				if (progress == 100) {
					progresso.setVisibility(ProgressBar.GONE);
					progresso2.setVisibility(ProgressBar.GONE);
				}
			}
		});

		Toast.makeText(this, "Vire a tela para poder ver em tela cheia", Toast.LENGTH_SHORT).show();

		String html_video = "" + "<html>\n" + "<body>\n" + "\n" + "<video width=\"320\" height=\"240\" controls >\n" + "  <source src=\"" + extras.getString("video_path") + "\" type=\"video/mp4\">\n" + "  Your browser does not support the video tag.\n" + "</video>\n" + "\n" + "</body>\n" + "</html>\n" + "";

		final Button btreload = (Button) findViewById(R.id.btreload);

		// video_path is appended as the query string of the embed page. The html_video string
		// above is built but never loaded.
		webView.loadUrl("https://onedrive.live.com/embed?" + extras.getString("video_path"));

		final Button btshare = (Button) findViewById(R.id.btshare);
		btshare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Creates the directory at this path, and VideosAmor above it, when missing;
				// otherwise deletes it. File.delete only removes a directory when it is empty. The
				// downloaded video is not inside it.
				File arquivovideo = new File(getCacheDir().getPath(), "/VideosAmor/Ad)");
				if (!arquivovideo.exists()) {
					arquivovideo.mkdirs();
				} else {
					arquivovideo.delete();
				}

					// The positive button ("Link") shares text; the negative button ("Arquivo")
					// shares the MP4 file, downloading it first when it is not cached.
					new AlertDialog.Builder(ActivityVideohtml5.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Link ou arquivo?").setMessage("No nosso app você tem 2 opções de envio, deseja enviar o link (Mais prático) ou o arquivo (pode demorar um pouco)?").setPositiveButton("Link", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// The text holds the title between asterisks, then the
										// embed link, then video_path2 as an alternative link.
										String sharelink = "*" + extras.getString("titulo") + "*" + "\n\n" + "Assista essa linda mensagem do app VidLove que preparei para você, você vai se emocionar." + "\n\n" + "https://onedrive.live.com/embed?" + extras.getString("video_path") + "\n" + "ou" + "\n" + extras.getString("video_path2");

										Intent share = new Intent(Intent.ACTION_SEND);
										share.setType("text/plain");
										share.putExtra(Intent.EXTRA_TITLE, extras.getString("titulo"));
										share.putExtra(Intent.EXTRA_TEXT, sharelink);
										startActivity(Intent.createChooser(share, "Compartilhar link do video usando"));

									}
								}).setNegativeButton("Arquivo", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// A file left by an earlier download in this visit is
										// shared at once, with no new download.
										File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
										if (arquivovideo.exists()) {
											final String APPLICATION_ID = getPackageName();
											// The authority passed is the package name. The app's
											// FileProvider must declare that same authority and a
											// path covering the cache folder, or getUriForFile
											// throws IllegalArgumentException.
											Uri fileUri = FileProvider.getUriForFile(ActivityVideohtml5.this, APPLICATION_ID, arquivovideo);
											// The read-permission flag lets the chosen app open
											// the content URI even though the file sits in this
											// app's private cache.
											Intent shareVideo = ShareCompat.IntentBuilder.from(ActivityVideohtml5.this).setType("video/*").setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar").setStream(fileUri).setChooserTitle("Compartilhar usando").createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											ActivityVideohtml5.this.startActivity(shareVideo);
										} else {
											// The task shares the file itself in onPostExecute,
											// once the download completes.
											DownloadVideoTask downloadTask = new DownloadVideoTask();
											downloadTask.execute(extras.getString("video_path2"));
										}

									}
								}).show();
				

			}
		});

		final Button btwhats = (Button) findViewById(R.id.btwhats);
		btwhats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				File arquivovideo = new File(getCacheDir().getPath(), "/VideosAmor/Ad)");
				if (!arquivovideo.exists()) {
					arquivovideo.mkdirs();
				} else {
					arquivovideo.delete();
				}

				// The link and file options are offered only if this messaging package is
				// installed. Otherwise the user is sent to its store page.
				boolean PackageFound = isPackageInstalled("com.whatsapp");

				if (PackageFound) {

					new AlertDialog.Builder(ActivityVideohtml5.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Link ou arquivo?").setMessage("No nosso app você tem 2 opções de envio, deseja enviar o link (Mais prático) ou o arquivo (pode demorar um pouco)?").setPositiveButton("Link", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										String sharelink = "*" + extras.getString("titulo") + "*" + "\n\n" + "Assista essa linda mensagem do app VidLove que preparei para você, você vai se emocionar." + "\n\n" + "https://onedrive.live.com/embed?" + extras.getString("video_path") + "\n" + "ou" + "\n" + extras.getString("video_path2");

										Intent share = new Intent(Intent.ACTION_SEND);
										share.setType("text/plain");
										share.putExtra(Intent.EXTRA_TITLE, extras.getString("titulo"));
										share.putExtra(Intent.EXTRA_TEXT, sharelink);
										// setPackage limits the send to that one app, so the
										// chooser can list only it.
										share.setPackage("com.whatsapp");
										startActivity(Intent.createChooser(share, "Enviar Link de amor"));

									}
								}).setNegativeButton("Arquivo", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
										if (arquivovideo.exists()) {

											final String APPLICATION_ID = getPackageName();

											Uri fileUri = FileProvider.getUriForFile(ActivityVideohtml5.this, APPLICATION_ID, arquivovideo);
											Intent shareVideo = ShareCompat.IntentBuilder.from(ActivityVideohtml5.this).setType("video/*").setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar").setStream(fileUri).setChooserTitle("Compartilhar usando").createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											ActivityVideohtml5.this.startActivity(shareVideo);
										} else {
											// Unlike the link branch, the file chooser here is not
											// limited to the package. It lists every app that
											// accepts video.
											WhatsappDownloadTask downloadTask = new WhatsappDownloadTask();
											downloadTask.execute(extras.getString("video_path2"));
										}

									}
								}).show();

				} else {
					Toast.makeText(getApplicationContext(), "Instale o Whatsapp", Toast.LENGTH_LONG).show();
					// The market: scheme opens the store listing. startActivity throws
					// ActivityNotFoundException if no installed app handles that scheme.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
				}
			}
		});

		final Button bttele = (Button) findViewById(R.id.bttele);
		bttele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				File arquivovideo = new File(getCacheDir().getPath(), "/VideosAmor/Ad)");
				if (!arquivovideo.exists()) {
					arquivovideo.mkdirs();
				} else {
					arquivovideo.delete();
				}

				boolean PackageFound = isPackageInstalled("org.telegram.messenger");

				if (PackageFound) {

					new AlertDialog.Builder(ActivityVideohtml5.this).setIcon(android.R.drawable.ic_dialog_info).setTitle("Link ou arquivo?").setMessage("No nosso app você tem 2 opções de envio, deseja enviar o link (Mais prático) ou o arquivo (pode demorar um pouco)?").setPositiveButton("Link", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										String sharelink = "*" + extras.getString("titulo") + "*" + "\n\n" + "Assista essa linda mensagem do app VidLove que preparei para você, você vai se emocionar." + "\n\n" + "https://onedrive.live.com/embed?" + extras.getString("video_path") + "\n" + "ou" + "\n" + extras.getString("video_path2");

										Intent share = new Intent(Intent.ACTION_SEND);
										share.setType("text/plain");
										share.putExtra(Intent.EXTRA_TITLE, extras.getString("titulo"));
										share.putExtra(Intent.EXTRA_TEXT, sharelink);
										share.setPackage("org.telegram.messenger");
										startActivity(Intent.createChooser(share, "Enviar Link de amor"));

									}
								}).setNegativeButton("Arquivo", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
										if (arquivovideo.exists()) {

											final String APPLICATION_ID = getPackageName();

											Uri fileUri = FileProvider.getUriForFile(ActivityVideohtml5.this, APPLICATION_ID, arquivovideo);
											Intent shareVideo = ShareCompat.IntentBuilder.from(ActivityVideohtml5.this).setType("video/*").setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar").setStream(fileUri).setChooserTitle("Compartilhar usando").createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
											ActivityVideohtml5.this.startActivity(shareVideo);
										} else {
											TelegramDownloadTask downloadTask = new TelegramDownloadTask();
											downloadTask.execute(extras.getString("video_path2"));
										}

									}
								}).show();

				} else {
					Toast.makeText(getApplicationContext(), "Instale o Telegram", Toast.LENGTH_LONG).show();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger")));
				}
			}
		});

		final Button btvisible = (Button) findViewById(R.id.btvisible);
		btvisible.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// bttele's visibility stands for all four buttons. INVISIBLE keeps their layout
				// space, and showing them also brings back btreload after it has hidden itself.
				if (bttele.getVisibility() == Button.VISIBLE) {
					bttele.setVisibility(Button.INVISIBLE);
					btshare.setVisibility(Button.INVISIBLE);
					btreload.setVisibility(Button.INVISIBLE);
					btwhats.setVisibility(Button.INVISIBLE);
					btvisible.setBackgroundResource(R.drawable.visiblec);

				} else {
					bttele.setVisibility(Button.VISIBLE);
					btshare.setVisibility(Button.VISIBLE);
					btreload.setVisibility(Button.VISIBLE);
					btwhats.setVisibility(Button.VISIBLE);
					btvisible.setBackgroundResource(R.drawable.visible);

				}
			}
		});

		btreload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Loads the direct file URL in place of the embed page, for example when the embed
				// player fails. The button then hides until the visibility toggle shows it again.
				webView.loadUrl(extras.getString("video_path2"));
				btreload.setVisibility(Button.INVISIBLE);
				
			}
		});
	}

	/**
	 * Downloads the URL in params[0] into cache/VideosAmor/videoshare.mp4, sending whole-percent
	 * progress as strings, then opens the share chooser. The String result is always null.
	 */
	class WhatsappDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			// FileOutputStream throws FileNotFoundException if the parent folder is missing, so
			// the folder is created on the UI thread before the download starts.
			File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor");
			if (!arquivovideo.exists()) {
				arquivovideo.mkdirs();
			}

			// The first showDialog call for this id makes the activity call onCreateDialog, which
			// sets progressDialog. Later calls reuse that cached dialog.
			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {

			InputStream input = null;
			OutputStream output = null;
			try {

				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				// This connection is used only to read the length. url.openStream below opens a
				// second connection for the body.
				connection.connect();
				// getContentLength returns -1 when the server sends no length.
				final int lenghtOfFile = connection.getContentLength();

				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");

				// Reads in 1 KB chunks. read may return fewer bytes than the buffer holds, so only
				// count bytes are written each time.
				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;

					// total is a long, so total * 100 cannot overflow. For example, a length of
					// 2048000 after 1024000 bytes gives 102400000 / 2048000 = 50, sent as "50". A
					// length of zero makes the division throw ArithmeticException, which the catch
					// below handles.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();

			} catch (Exception e) {
				// A download that fails partway leaves a truncated file: the streams are closed and the
				// file removed, so onDownloadFinished shares nothing and the next tap downloads again.
				try { if (output != null) output.close(); } catch (IOException ioe) {}
				try { if (input != null) input.close(); } catch (IOException ioe) {}
				new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4").delete();
			}

			// The null result goes to onPostExecute and is never read.
			return null;

		}

		/**
		 * Runs on the UI thread through onProgressUpdate and parses the percentage string built in
		 * doInBackground back into an int for the dialog.
		 */
		protected void updateProgress(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {

			// onPostExecute runs on the UI thread, so the dialog can be dismissed and the chooser
			// started from here.
			onDownloadFinished(unused);

			return;
		}

		/**
		 * The share sheet opens only if the file exists once the download ends. An exception in
		 * doInBackground removes the partial file, so this check is the only sign the download
		 * worked.
		 */
		protected void onDownloadFinished(String unused) {
			// dismissDialog needs the dialog to have been shown through showDialog, which
			// onPreExecute does.
			dismissDialog(DIALOG_PROGRESS);

			File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
			if (arquivovideo.exists()) {

				final String APPLICATION_ID = getPackageName();

				Uri fileUri = FileProvider.getUriForFile(ActivityVideohtml5.this, APPLICATION_ID, arquivovideo);
				Intent shareVideo = ShareCompat.IntentBuilder.from(ActivityVideohtml5.this).setType("video/*").setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar").setStream(fileUri).setChooserTitle("Compartilhar usando").createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ActivityVideohtml5.this.startActivity(shareVideo);
			}
			return;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			updateProgress(progress);
		}
	}

	/**
	 * Same download-then-share steps as WhatsappDownloadTask, writing to the same file. The
	 * chooser it opens is not limited to the Telegram package.
	 */
	class TelegramDownloadTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			// Ensures VideosAmor exists before doInBackground opens the output file there.
			File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor");
			if (!arquivovideo.exists()) {
				arquivovideo.mkdirs();
			}

			showDialog(DIALOG_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {

			InputStream input = null;
			OutputStream output = null;
			try {

				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				// Read only to compute percentages; the body comes from a second connection opened
				// by url.openStream.
				final int lenghtOfFile = connection.getContentLength();

				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");

				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;

					// Percent of the reported length, such as 25 after 512000 of 2048000 bytes. A
					// zero length throws inside this division and ends in the catch.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();

			} catch (Exception e) {
				// A download that fails partway leaves a truncated file: the streams are closed and the
				// file removed, so onDownloadFinished shares nothing and the next tap downloads again.
				try { if (output != null) output.close(); } catch (IOException ioe) {}
				try { if (input != null) input.close(); } catch (IOException ioe) {}
				new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4").delete();
			}

			return null;

		}

		protected void updateProgress(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			// Runs on the UI thread; progressDialog was set when onPreExecute first showed the
			// dialog.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {

			onDownloadFinished(unused);

			return;
		}

		protected void onDownloadFinished(String unused) {
			// Closes the dialog whether or not the download succeeded, before checking for the
			// file.
			dismissDialog(DIALOG_PROGRESS);

			File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
			// The file exists only if doInBackground finished without an exception, since the
			// catch deletes it.
			if (arquivovideo.exists()) {

				final String APPLICATION_ID = getPackageName();

				Uri fileUri = FileProvider.getUriForFile(ActivityVideohtml5.this, APPLICATION_ID, arquivovideo);
				Intent shareVideo = ShareCompat.IntentBuilder.from(ActivityVideohtml5.this).setType("video/*").setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar").setStream(fileUri).setChooserTitle("Compartilhar usando").createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ActivityVideohtml5.this.startActivity(shareVideo);
			}
			return;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			updateProgress(progress);
		}
	}

	/**
	 * Used by the generic share button. It runs the same download into videoshare.mp4 and opens
	 * the same unrestricted chooser as the other two tasks.
	 */
	class DownloadVideoTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			// Creates the target folder in advance, because FileOutputStream does not create
			// missing parent directories.
			File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor");
			if (!arquivovideo.exists()) {
				arquivovideo.mkdirs();
			}
			showDialog(DIALOG_PROGRESS);

		}

		@Override
		protected String doInBackground(String... params) {

			InputStream input = null;
			OutputStream output = null;
			try {

				URL url = new URL(params[0]);
				URLConnection connection = url.openConnection();
				connection.connect();
				final int lenghtOfFile = connection.getContentLength();

				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");

				byte data[] = new byte[1024];

				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) {
					total += count;

					// Whole-number percentage of the reported length, computed in long arithmetic,
					// for example 75 after 1536000 of 2048000 bytes.
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();

			} catch (Exception e) {
				// A download that fails partway leaves a truncated file: the streams are closed and the
				// file removed, so onDownloadFinished shares nothing and the next tap downloads again.
				try { if (output != null) output.close(); } catch (IOException ioe) {}
				try { if (input != null) input.close(); } catch (IOException ioe) {}
				new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4").delete();
			}

			// Nothing is returned; onDownloadFinished tells success from failure by whether the
			// file exists.
			return null;

		}

		protected void updateProgress(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {

			onDownloadFinished(unused);

			return;
		}

		protected void onDownloadFinished(String unused) {
			// Dismisses the managed progress dialog shown in onPreExecute.
			dismissDialog(DIALOG_PROGRESS);

			File arquivovideo = new File(getCacheDir().getPath() + "/VideosAmor/videoshare.mp4");
			// A failed download leaves no file, so nothing is shared and a later tap downloads
			// again.
			if (arquivovideo.exists()) {

				final String APPLICATION_ID = getPackageName();

				Uri fileUri = FileProvider.getUriForFile(ActivityVideohtml5.this, APPLICATION_ID, arquivovideo);
				Intent shareVideo = ShareCompat.IntentBuilder.from(ActivityVideohtml5.this).setType("video/*").setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar").setStream(fileUri).setChooserTitle("Compartilhar usando").createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ActivityVideohtml5.this.startActivity(shareVideo);
			}
			return;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			updateProgress(progress);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity calls this only on the first showDialog for an id and caches the result;
		// later showDialog calls reuse that dialog.
		switch (id) {
		case DIALOG_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Carregando solicitação...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// A cancelable dialog can be closed with back, but that does not cancel the task. The
			// download continues and the chooser still opens when it finishes.
			progressDialog.setCancelable(true);
			progressDialog.show();
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * Keeps page navigation inside the WebView and reports certificate errors in a dialog.
	 */
	private class SslWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// Stops loading on an invalid certificate and tells the user
		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// The base implementation cancels the load. The OK button has no listener, so it only
			// closes the dialog and the page stays unloaded.
			super.onReceivedSslError(view, handler, error);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ActivityVideohtml5.this);
			builder.setMessage(R.string.notification_error_ssl_cert_invalid);
			builder.setPositiveButton(android.R.string.ok, null);
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

}
