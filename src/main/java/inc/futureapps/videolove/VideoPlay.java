/*
 * Plays a remote video whose address arrives in the launching intent's extras, and lets the user
 * share either a text message with two links or the video file itself. onCreate wires the views,
 * creates the MediaPlayer with this activity as every listener, and calls prepareVideo, which
 * prepares the player on a background thread. onPrepared then sizes the seek bar in seconds,
 * starts playback and starts a once-a-second timer that copies the playback position onto the seek
 * bar. Each share button asks "link or file". The file path reuses a cached copy under the cache
 * directory, or runs an inner AsyncTask that downloads into that same path and then opens a share
 * chooser. onCompletion resets and re-prepares the player, and onBackPressed deletes the cached
 * copy, releases the player and finishes.
 */
package inc.futureapps.videolove;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import inc.futureapps.videolove.util.TimeUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for player, surface, seek bar, click and animation events, so
 * all those callbacks share the fields below; the seek bar and timer count whole seconds while
 * MediaPlayer counts milliseconds, and every crossing between them multiplies or divides by 1000.
 */
public class VideoPlay extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener{
	
		/**
		 * Id handed to showDialog and dismissDialog by the download tasks; onCreateDialog builds
		 * progressDialog when it sees this value.
		 */
		public static final int DIALOG_DOWNLOAD_ID = 0;
		/**
		 * Extras of the launching intent, read for "titulo", "video_path" and "video_path2";
		 * video_path2 is both the playback source and the download address for file sharing.
		 */
		private Bundle intentExtras;
		/**
		 * Created in onCreate and released then set to null in onBackPressed, which is why the
		 * timer callback and onClick test it for null.
		 */
		private MediaPlayer mediaPlayer;
		private SurfaceView surfaceView;
		private SurfaceHolder surfaceHolder;
		private SeekBar seekBar;
		private ProgressBar waitIndicator;
		private ImageView pauseIndicator;
		private LinearLayout mediaControls;
		/**
		 * Assigned by startProgressTimer each time onPrepared starts playback, and cancelled on
		 * completion and on back press so two timers do not run together.
		 */
		private Timer progressTimer;
		private TextView playedTimeText;
		private TextView lengthText;
		/**
		 * Played on mediaControls after the hide delay; onAnimationStart sets the controls GONE as
		 * soon as it begins.
		 */
		private Animation hideAnimation;
		private static final String LOG_TAG = "VideoSample";
		/**
		 * Null until the first showDialog(DIALOG_DOWNLOAD_ID) reaches onCreateDialog; the download
		 * tasks write their percentage into it.
		 */
		private ProgressDialog progressDialog;
		
		/**
		 * Analytics instance and tracker, configured once in onCreate.
		 */
		GoogleAnalytics analytics;
		Tracker tracker;

		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.videosample);
	        // variaveis passadas
	        Intent intent = getIntent();
		    // The activity must be started with extras: getExtras returns null otherwise, and the
		    // title lookup further down would throw.
		    intentExtras = intent.getExtras();
		    // inicializando componentes

	        mediaControls = ((LinearLayout) findViewById(R.id.linearLayoutMediaController));
			// Controls start hidden; the first tap on the video reveals them, and onClick treats
			// GONE as the signal to show rather than to pause.
			mediaControls.setVisibility(View.GONE);
	        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.disapearing);
	        // Routing animation events here lets onAnimationStart hide the controls when the fade
	        // begins.
	        hideAnimation.setAnimationListener(this);
	        
			pauseIndicator =  (ImageView) findViewById(R.id.imageViewPauseIndicator);
			pauseIndicator.setVisibility(View.GONE);
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				pauseIndicator.setVisibility(View.VISIBLE);
			}
	        
			playedTimeText = ((TextView) findViewById(R.id.textViewPlayed));
			lengthText = ((TextView) findViewById(R.id.textViewLength));
			
			surfaceView = ((SurfaceView) findViewById(R.id.surfaceViewFrame));
			// The surface receives clicks through onClick but stays unclickable until onPrepared
			// enables it, so taps before the video is ready do nothing.
			surfaceView.setOnClickListener(this);
			surfaceView.setClickable(false);
			
			seekBar = (SeekBar) findViewById(R.id.seekBarProgress);
			seekBar.setOnSeekBarChangeListener(this);
			// The bar's scale is set later in onPrepared, once the duration is known.
			seekBar.setProgress(0);
		    
			waitIndicator = (ProgressBar) findViewById(R.id.progressBarWait);
			surfaceHolder = surfaceView.getHolder();
			// surfaceCreated, called back through this registration, hands the surface to the
			// player as its display.
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are what older Android releases need for video output; newer
			// releases choose the type on their own.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			TextView txtnome = (TextView) findViewById(R.id.tvnome);
			txtnome.setText(intentExtras.getString("titulo"));
			// The player must exist before the surface callbacks arrive, because surfaceCreated
			// calls setDisplay on it.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			// Keeps the screen awake while playback runs, through the surface the player draws on.
			mediaPlayer.setScreenOnWhilePlaying(true);

		    // Orientacao do vídeo
			Toast.makeText( VideoPlay.this, "Vire a tela para poder ver em tela cheia", Toast.LENGTH_SHORT ).show();
			
			// The second toast is posted one second later on the main thread so it follows the
			// first one instead of appearing with it.
			new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	            	Toast.makeText( VideoPlay.this, "Depois que compartilhar e voltar para a tela do vídeo, toque 3 vezes no vídeo se quiser assistir novamente, obrigado", Toast.LENGTH_LONG ).show();
	            }
	        }, 1000L);
			// Google analytics
			
			analytics = GoogleAnalytics.getInstance(this);
			// Stored hits are sent in batches every 1800 seconds rather than one by one.
			analytics.setLocalDispatchPeriod(1800);
			tracker = analytics.newTracker("UA-00000000-0");//id google analytics
			// Reports uncaught exceptions, collects the advertising id and logs this activity's
			// screen views without extra calls.
			tracker.enableExceptionReporting(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableAutoActivityTracking(true);

			// Iniciando o video
			prepareVideo();       
			// Generic share button: text goes through a system chooser with no target app, and the
			// file goes to any app that accepts video.
			final Button bshare = (Button) findViewById(R.id.btshare);
			bshare.setOnClickListener(new View.OnClickListener() {
		       	public void onClick(View v) {
		       		// Directory under the cache that is created when missing and removed when
		       		// present; File.delete removes a directory only when it is empty.
		       		File cacheDir = new File(getCacheDir().getPath(), "/VideosAmor/Ad)");//seta o diretório dentro da pasta VideosAmor no cache interno
		        	if(!cacheDir.exists()){//caso não exista o diretório
		        		cacheDir.mkdirs();//criar o diretório
		        	}
		        	else{
			        	cacheDir.delete();//deleta o diretório
			        	}
		        	// Two-choice dialog: the positive button shares a text with links and the
		        	// negative button shares the video file.
		        	AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlay.this);
		        	builder.setIcon(android.R.drawable.ic_dialog_info)
		        	.setTitle("Link ou arquivo?")
		        	.setMessage("No nosso app você tem 2 opções de envio, deseja enviar o link (Mais prático) ou o arquivo (pode demorar um pouco)?")
					.setPositiveButton("Link", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Message made of the title between asterisks, a fixed sentence and
							// two links built from video_path and video_path2; a missing extra is
							// concatenated as the word "null".
							final String text = "*"+intentExtras.getString("titulo")+"*"+"\n\n"+
									"Assista essa linda mensagem do app VidLove que preparei para você, você vai se emocionar."+"\n\n"+
									"https://onedrive.live.com/embed?"+intentExtras.getString("video_path")+"\n"+"ou"+"\n"+intentExtras.getString("video_path2");
							final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							// Any app that accepts ACTION_SEND with text/plain can be picked in
							// the chooser.
							startActivity(Intent.createChooser(intent, "Compartilhar link do video usando"));
							return;
						  }//fim clique positivo
						})//fim alerta positivo
					.setNegativeButton("Arquivo", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same path the download tasks write to: an existing copy is shared at
							// once, otherwise DownloadAndShareFileTask downloads video_path2 and
							// shares when it finishes.
							File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
							 if(file.exists()){
							 final String packageName = getPackageName();
							 // FileProvider turns the private cache file into a content URI; the
							 // authority passed here is the package name, so a provider with that
							 // authority covering this path must be declared, or getUriForFile
							 // throws IllegalArgumentException.
							 final Uri uri = FileProvider.getUriForFile(VideoPlay.this,
					                 packageName,
					                 file);	
							 // The chooser intent carries the stream URI and text, and the
							 // read-permission flag lets the chosen app open the content URI it
							 // receives.
							 final Intent sendIntent = ShareCompat.IntentBuilder.from(VideoPlay.this)
									    .setType("video/*")
									    .setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar")
									    .setStream(uri)
									    .setChooserTitle("Compartilhar usando")
									    .createChooserIntent()
									    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							 startActivity(sendIntent);
					 	 }else{	new DownloadAndShareFileTask().execute(intentExtras.getString("video_path2"));}
						}//fim clique negativo
					})//fim alerta negativo
					.show();//mostrar
		       	}
       	});//bshare
			
			// Same link-or-file flow as the generic button, but only after checking that the app
			// with package com.whatsapp is installed, and aimed at that app.
			final Button bwhats = (Button) findViewById(R.id.btwhats);
			bwhats.setOnClickListener(new View.OnClickListener() {
		       	public void onClick(View v) {
		       		/*criar diretório*/
		       		File cacheDir = new File(getCacheDir().getPath(), "/VideosAmor/Ad)");//seta o diretório dentro da pasta VideosAmor no cache interno
		        	if(!cacheDir.exists()){//caso não exista o diretório
		        		cacheDir.mkdirs();//criar o diretório
		        	}
		        	else{
			        	cacheDir.delete();//deleta o diretório
			        	}
		        	// isPackageInstalled asks PackageManager for the package; when it is absent
		        	// the user is sent to the store listing instead.
		        	if(isPackageInstalled("com.whatsapp")){
		            	AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlay.this);
			        	builder.setIcon(android.R.drawable.ic_dialog_info)
			        	.setTitle("Link ou arquivo?")
			        	.setMessage("No nosso app você tem 2 opções de envio, deseja enviar o link (Mais prático) ou o arquivo (pode demorar um pouco)?")
			        	.setPositiveButton("Link", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							/*link*/
							String text = "*"+intentExtras.getString("titulo")+"*"+"\n\n"+
									"Assista essa linda mensagem do app VidLove que preparei para você, você vai se emocionar."+"\n\n"+
									"https://onedrive.live.com/embed?"+intentExtras.getString("video_path")+"\n"+"ou"+"\n"+intentExtras.getString("video_path2");
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			            	intent.setType("text/plain");
			            	intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			            	// setPackage limits the chooser to that single app.
			            	intent.setPackage("com.whatsapp");
			            	startActivity(Intent.createChooser(intent, "Enviar Link de amor"));
							}//fim clique link
						})//setpositivebutton link
			        	.setNegativeButton("Arquivo", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							 // Reuses a cached copy if present; otherwise
							 // DownloadAndShareWhatsappTask downloads video_path2 first.
							 File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
							 if(file.exists()){
							 final String packageName = getPackageName();
							 final Uri uri = FileProvider.getUriForFile(VideoPlay.this,
					                 packageName,
					                 file);	
							 final Intent sendIntent = ShareCompat.IntentBuilder.from(VideoPlay.this)
									    .setType("video/*")
									    .setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar")
									    .setStream(uri)
									    .setChooserTitle("Compartilhar usando")
									    .createChooserIntent()
									    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							 startActivity(sendIntent);
					 	 }else{new DownloadAndShareWhatsappTask().execute(intentExtras.getString("video_path2"));}
						}//clique em arquivo
					})//setnegativebutton arquivo
					.show();//mostrar alerta
		        	}/*caso não tenha o Whatsapp*/
		        	else{
		            	Toast.makeText(getApplicationContext(), "Instale o Whatsapp" , Toast.LENGTH_LONG).show();//caso não exista o whatsapp instalado
		            	Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		                marketIntent.setData(Uri.parse("market://details?id=com.whatsapp"));            
		                startActivity(marketIntent);//enviar usuario para instalar o whatsapp no market
		                }//fim caso não tenha o whatsapp
		        	}//fim onclick
		       	});//fim event listener whatsapp
			
        	// Same flow as the previous button, checked against and aimed at the package
        	// org.telegram.messenger; here the dialog is built first and shown in a separate
        	// statement.
        	final Button btele = (Button) findViewById(R.id.bttele);
	        	btele.setOnClickListener(new View.OnClickListener() {
			       	public void onClick(View v) {
			       		File cacheDir = new File(getCacheDir().getPath(), "/VideosAmor/Ad)");//seta o diretório dentro da pasta VideosAmor no cache interno
			        	if(!cacheDir.exists()){//caso não exista o diretório
			        		cacheDir.mkdirs();//criar o diretório
			        	}
			        	else{
				        	cacheDir.delete();//deleta o diretório
				        	}
		        	if(isPackageInstalled("org.telegram.messenger")){
			        	AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlay.this);
			        	builder.setIcon(android.R.drawable.ic_dialog_info)
			        	.setTitle("Link ou arquivo?")
			        	.setMessage("No nosso app você tem 2 opções de envio, deseja enviar o link (Mais prático) ou o arquivo (pode demorar um pouco)?")
			        	.setPositiveButton("Link", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							String text = "*"+intentExtras.getString("titulo")+"*"+"\n\n"+
									"Assista essa linda mensagem do app VidLove que preparei para você, você vai se emocionar."+"\n\n"+
									"https://onedrive.live.com/embed?"+intentExtras.getString("video_path")+"\n"+"ou"+"\n"+intentExtras.getString("video_path2");
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			            	intent.setType("text/plain");
			            	intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			            	// Restricts the link share to that app.
			            	intent.setPackage("org.telegram.messenger");
							startActivity(Intent.createChooser(intent, "Enviar Link de amor"));   
								}//clique em link
							})//setpositivoButton link
			        	.setNegativeButton("Arquivo", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							 // Cached copy or, failing that, DownloadAndShareTelegramTask.
							 File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
							 if(file.exists()){
							 final String packageName = getPackageName();
							 final Uri uri = FileProvider.getUriForFile(VideoPlay.this,
					                 packageName,
					                 file);	
							 final Intent sendIntent = ShareCompat.IntentBuilder.from(VideoPlay.this)
									    .setType("video/*")
									    .setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar")
									    .setStream(uri)
									    .setChooserTitle("Compartilhar usando")
									    .createChooserIntent()
									    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							 startActivity(sendIntent);
			            	}else{new DownloadAndShareTelegramTask().execute(intentExtras.getString("video_path2"));}
			        	}});//fim setNegativeButton
			        	// Without this call the builder's dialog would never appear.
			        	builder.show();//fim show
		       }/*caso não tenha telegram instalado*/
	        	else{
		            // Same store fallback as the other messaging button.
		            Toast.makeText(getApplicationContext(), "Instale o Telegram" , Toast.LENGTH_LONG).show();//caso não exista o telegram instalado
		            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		                marketIntent.setData(Uri.parse("market://details?id=org.telegram.messenger"));            
		                startActivity(marketIntent);//enviar usuario para instalar o telegram no market
		                }//fim caso não tenha o telegram
	        	}//fim onclick
	        	});//fim event listener telegram
	        	
	        	// Shows or hides the three share buttons together and swaps its own background
	        	// image to match.
	        	final Button bvisible = (Button) findViewById(R.id.btvisible);
	        	bvisible.setOnClickListener(new View.OnClickListener() {
			       	public void onClick(View v) {
			       		// btele's visibility stands for all three, since this handler always
			       		// changes the three at the same time. INVISIBLE keeps their space in the
			       		// layout.
			       		if(btele.getVisibility() == View.VISIBLE){
			       		btele.setVisibility(View.INVISIBLE);
			       		bshare.setVisibility(View.INVISIBLE);
			       		bwhats.setVisibility(View.INVISIBLE);
			       		bvisible.setBackgroundResource(R.drawable.visiblec);
			       		}else{
			       			btele.setVisibility(View.VISIBLE);
					       	bshare.setVisibility(View.VISIBLE);
					       	bwhats.setVisibility(View.VISIBLE);
					       	bvisible.setBackgroundResource(R.drawable.visible);
			       		}//fim else onclick
	        	}//fim onclick
	        	});//fim event listener visibilidade
	        	
		}//fim do oncreate
		
		/**
		 * Prepares the player off the UI thread, because the synchronous prepare blocks while the
		 * network source is opened; when preparation completes, the player reports to onPrepared,
		 * which starts playback. Called from onCreate, onCompletion and DownloadAndPlayTask.
		 */
		private void prepareVideo(){
			Thread preparaVideo = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// setDataSource is accepted only while the player is idle, which holds for
						// a new player and after reset in onCompletion; otherwise
						// IllegalStateException is thrown and caught below.
						mediaPlayer.setDataSource(intentExtras.getString("video_path2"));
						mediaPlayer.prepare();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						// showToast is needed because this code runs on the worker thread, where a
						// toast cannot be shown directly.
						showToast("Reiniciando vídeo");
						e.printStackTrace();
					}catch (IllegalStateException e) {
						e.printStackTrace();
						e.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
						// Network or file failures opening the source land here; the player stays
						// unprepared, so onPrepared never runs and the wait indicator keeps
						// spinning.
						showToast("Obrigado por usar nosso aplicativo");
						e.printStackTrace();
					}//fim catch
				}});//fim thread
			preparaVideo.start();}//fim prepareVideo
		
		/**
		 * Called only for configuration changes the activity declares it handles itself; for the
		 * rest the activity is recreated and onCreate runs again.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			
			// The frame gets RelativeLayout parameters, so its parent in the layout must be a
			// RelativeLayout or the layout pass fails with ClassCastException.
			FrameLayout fl = (FrameLayout) findViewById (R.id.frameLayoutRoot);
			RelativeLayout.LayoutParams rltp = null;

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					// Landscape: the video frame fills its parent.
					rltp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					fl.setLayoutParams(rltp);
				}//fim landscape
				else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					// Portrait: a fixed 1300 by 900 raw pixels, whatever the screen density.
					rltp = new RelativeLayout.LayoutParams(1300, 900);
					fl.setLayoutParams(rltp);
				}//fim else
		}//fim config changed
		
		/**
		 * Turns the buffered percentage into seconds for the seek bar's secondary track: a 200000
		 * ms video at 50 percent gives 100000 ms, then 100 seconds.
		 */
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Dividing by 100.0f keeps the fraction; integer division would make every value below
			// 100 percent zero.
			int lengthInMsec = (int) (mp.getDuration() * (percent/100.0f));
			seekBar.setSecondaryProgress(lengthInMsec/1000);}//fim buffering
		
		@Override
		public void onBackPressed() {
			
			// The cached download goes with the screen, so the next visit downloads a fresh copy
			// for file sharing.
			File delete = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");//deletar arquivo caso já exista.
			if(delete.exists())
			delete.delete();
			/*Parar o mediaplayer ao retornar a intent*/
			if(mediaPlayer.isPlaying()){
				// Pause then stop moves the playing player into the stopped state before it is
				// released.
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
			// The progress timer and the player go with the screen; an update the timer already
			// posted finds no player.
			if(progressTimer != null){
				progressTimer.cancel();
			}
			// Release happens whether or not the video was playing; the null assignment is what
			// onClick and the timer callback test for.
			mediaPlayer.release();
			mediaPlayer = null;
	        // super.onBackPressed is not called, so finish is what closes the activity.
	        finish();//finalizar activity atual
			}//fim backpressed
		
		@Override
		public void onClick(View v) {
			
			// Only taps on the video surface are handled: the first tap reveals the controls and
			// starts the hide countdown; taps while the controls are visible toggle play and pause
			// and show or hide the pause icon.
			if(v.getId() == R.id.surfaceViewFrame){
				if(mediaControls.getVisibility()==View.GONE){
					mediaControls.setVisibility(View.VISIBLE);
					scheduleControlsHide();
				}else if(mediaPlayer != null){
						if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
						pauseIndicator.setVisibility(View.VISIBLE);
					}else{
						
						mediaPlayer.start();
						pauseIndicator.setVisibility(View.GONE);
						
					}//fim else
				}//fim else if
			}//fim if
		}//fim onclick
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Runs after every successful preparation, both the first one and each one that
			// follows a completion.
			Log.i(LOG_TAG,"========== onPrepared ===========");
			// Milliseconds to whole seconds: 95400 ms becomes 95, which is both the bar's maximum
			// and the value passed to formatTime.
			int duration = mp.getDuration() / 1000;
			seekBar.setMax(duration);
			lengthText.setText(TimeUtils.formatTime(duration));
			waitIndicator.setVisibility(View.GONE);
			// Setting the same parameters again makes the surface request a new layout now that
			// the video is ready.
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			surfaceView.setLayoutParams(lp);
			
			// After a completion the re-prepared player is not playing, so it starts again here
			// and the video restarts on its own.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				try{
				// A new timer is created on each start; onCompletion and onBackPressed cancel the
				// previous one.
				startProgressTimer();
				}catch(IllegalStateException e){e.printStackTrace();}
				mediaControls.setVisibility(View.VISIBLE);
				scheduleControlsHide();}
			// From here on, taps on the video reach onClick.
			surfaceView.setClickable(true);}//fim onprepared
		
		
		/**
		 * When a video ends, the player is stopped and reset, the progress timer is cancelled, and
		 * preparation is started again so the video can be replayed. Only a reset player takes
		 * setDataSource again.
		 */
		public void onCompletion(MediaPlayer player) {
			player.stop();
			player.reset();
			if(progressTimer != null){
				progressTimer.cancel();
			}
			prepareVideo();}
		
		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {}
		
		/**
		 * Gives the player its drawing surface once the surface exists; the player was created in
		 * onCreate before this can be called.
		 */
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			mediaPlayer.setDisplay(surfaceholder);}
		
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {}
		
		
        
		/**
		 * Waits five seconds on a fresh thread and then fades the controls out on the UI thread;
		 * earlier calls are never cancelled, so a hide scheduled by an earlier tap can remove
		 * controls shown by a later one.
		 */
		private void scheduleControlsHide(){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(5000);//tempo de desaparecimento da barra de controle
						VideoPlay.this.runOnUiThread(new Runnable() {
							
							public void run() {
								// Starting the animation triggers onAnimationStart, which sets the
								// controls GONE.
								mediaControls.startAnimation(hideAnimation);//desaparecendo
							}//FIM  public void run() {
						});//fim runonuithread(new Runnable() {
					} catch (InterruptedException e) {
						e.printStackTrace();//pilha de erros
					}//fim catch
				}
			}).start();
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// GONE is the state onClick checks, so the next tap shows the controls instead of
			// pausing.
			mediaControls.setVisibility(View.GONE);
		}
		
		/**
		 * Lets worker threads such as the one in prepareVideo show a toast by posting it to the UI
		 * thread.
		 */
		private void showToast(final String toast){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(VideoPlay.this, toast, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			Log.i(LOG_TAG,"========== onProgressChanged : "+progress +" from user: "+fromUser);
			// Only timer updates change the played-time text; while the user drags, the text keeps
			// the last timer value until the next tick.
			if (!fromUser) {
				playedTimeText.setText(TimeUtils.formatTime(progress));
			}}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		
		/**
		 * A drag seeks only while the video plays: progress 42 seconds becomes seekTo(42000) ms.
		 * While paused, the player does not move, and the next timer tick puts the bar back at the
		 * real position.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(mediaPlayer.isPlaying()){
			// The spinner stays until onSeekComplete hides it.
			waitIndicator.setVisibility(View.VISIBLE);
			mediaPlayer.seekTo(seekBar.getProgress()*1000);
			Log.i(LOG_TAG, "========== SeekTo : "+seekBar.getProgress());
			}//fim seekTo e IF playing
		}
		/**
		 * Timer on its own thread that fires at once and then every 1000 ms; each run posts to the
		 * UI thread and sets the bar to the position in seconds, such as 61500 ms to 61.
		 * setProgress reports fromUser false, so onProgressChanged also refreshes the played-time
		 * text.
		 */
		private void startProgressTimer(){
			progressTimer = new Timer("progress Updater");
			progressTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					VideoPlay.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mediaPlayer != null){
								seekBar.setProgress(mediaPlayer.getCurrentPosition()/1000);
							}//fim IF mediaPlayer != null
						}//fim run thread
					});
				}
			}, 0,1000);
		}
		
		/**
		 * True when PackageManager returns info for the package name; NameNotFoundException means
		 * it is not installed and gives false.
		 */
		private boolean isPackageInstalled(String packagename) {
	        PackageManager pm = getPackageManager();
	        try {
	            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	            return true;
	        } catch (PackageManager.NameNotFoundException e) {
	            return false;
	        }
	    }
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Ends the wait started in onStopTrackingTouch.
			waitIndicator.setVisibility(View.GONE);
		}
		
		/**
		 * Downloads the video into the cache under a progress dialog and, if the file exists
		 * afterwards, calls prepareVideo, which still plays from video_path2.
		 */
		class DownloadAndPlayTask extends AsyncTask<String, String, String> {
			
			@Override
			protected String doInBackground(String... params) {
				return downloadFile(params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				onDownloadFinished(result);
			}
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the download: the directory must exist before
				// FileOutputStream can create the file in it.
				File cacheDir = new File(getCacheDir().getPath()+"/VideosAmor");//seta o diretório para a pasta VideosAmor no cache interno
	    		if(!cacheDir.exists()){//caso não exista o diretório
	    			cacheDir.mkdirs();//criar o diretório
	    			}
	    		// The first call makes the activity run onCreateDialog; later calls show the same
	    		// managed dialog again, so progressDialog is built only once.
	    		showDialog(DIALOG_DOWNLOAD_ID);
			}
			
			@Override
			protected void onProgressUpdate(String... values) {

				showDownloadProgress(values);
			}
			
			protected void showDownloadProgress(String... values) {
				Log.d("ANDRO_ASYNC", values[0]);
				// Each published value is a whole percentage as text, parsed back to an int for
				// the bar, whose default maximum is 100.
				progressDialog.setProgress(Integer.parseInt(values[0]));
			}
			
			/**
			 * openConnection and connect only read the reported length; url.openStream opens a
			 * second connection that carries the bytes. They are copied in 1 KB chunks to the
			 * fixed cache path, and each chunk publishes a percentage.
			 */
			protected String downloadFile(String... downloadUrl){
				InputStream input = null;
				OutputStream output = null;
				try{
					URL url = new URL(downloadUrl[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					
					// getContentLength returns -1 when the server sends no length, so the
					// published percentages come out negative; a length of 0 makes the division
					// below throw, which the catch handles as a failed download.
					int lenghtOfFile = connection.getContentLength();
					Log.d("ANDRO_ASYNC", "Lenght of file: "+ lenghtOfFile);
					
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(getCacheDir().getPath()+"/VideosAmor/video.mp4");
					
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					
					while((count = input.read(data)) != -1){
						total += count;
						
						// Percentage from the bytes so far: 512000 of 2048000 bytes gives 25;
						// multiplying in long before dividing keeps large files from overflowing.
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						
						output.write(data,0,count);
					}//fim do while
					output.flush();
					output.close();
					input.close();
				}// fim do try
				catch (Exception e) {
					// A download that fails partway leaves a truncated file: the streams are closed and
					// the file removed, so onDownloadFinished finds nothing and the next tap downloads again.
					try{ if(output != null) output.close(); }catch(IOException ioe){}
					try{ if(input != null) input.close(); }catch(IOException ioe){}
					new File(getCacheDir().getPath()+"/VideosAmor/video.mp4").delete();
				}//fim do catch
				// Returns null whether the download succeeds or fails; success is judged later by
				// whether the file exists.
				return null;
			}
			
			
			/**
			 * Runs on the UI thread after doInBackground; the dialog is dismissed in both cases,
			 * and only an existing file leads on to playback.
			 */
			protected void onDownloadFinished(String result) {
				dismissDialog(DIALOG_DOWNLOAD_ID);
				File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
				if(file.exists()){
					prepareVideo();
				}
			}
		}
		
		/**
		 * Managed-dialog factory called through showDialog; only the download id gets a dialog, a
		 * horizontal bar that the back key can cancel, which hides the dialog but does not stop
		 * the running task.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			switch(id) {
			case DIALOG_DOWNLOAD_ID:
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Carregando solicitação...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(true);
				progressDialog.show();
				return progressDialog;
			default:
				return null;
					}
					}
		
		/**
		 * Same download steps as DownloadAndPlayTask, started from the generic share button when
		 * no cached copy exists; when the file is in place it opens the video share chooser.
		 */
		class DownloadAndShareFileTask extends AsyncTask<String, String, String> {
			
			@Override
			protected String doInBackground(String... params) {
				return downloadFile(params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				onDownloadFinished(result);
			}
			
			@Override
			protected void onPreExecute() {
				File cacheDir = new File(getCacheDir().getPath()+"/VideosAmor");//seta o diretório para a pasta VideosAmor no cache interno
	    		if(!cacheDir.exists()){//caso não exista o diretório
	    			cacheDir.mkdirs();//criar o diretório
	    			}
	    		showDialog(DIALOG_DOWNLOAD_ID);
			}
			
			@Override
			protected void onProgressUpdate(String... values) {

				showDownloadProgress(values);
			}
			
			protected void showDownloadProgress(String... values) {
				Log.d("ANDRO_ASYNC", values[0]);
				progressDialog.setProgress(Integer.parseInt(values[0]));
			}
			
			protected String downloadFile(String... downloadUrl){
				InputStream input = null;
				OutputStream output = null;
				try{
					URL url = new URL(downloadUrl[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					
					int lenghtOfFile = connection.getContentLength();
					Log.d("ANDRO_ASYNC", "Lenght of file: "+ lenghtOfFile);
					
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(getCacheDir().getPath()+"/VideosAmor/video.mp4");
					
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					
					while((count = input.read(data)) != -1){
						total += count;
						
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						
						output.write(data,0,count);
					}//fim do while
					output.flush();
					output.close();
					input.close();
				}// fim do try
				catch (Exception e) {
					// A download that fails partway leaves a truncated file: the streams are closed and
					// the file removed, so onDownloadFinished finds nothing and the next tap downloads again.
					try{ if(output != null) output.close(); }catch(IOException ioe){}
					try{ if(input != null) input.close(); }catch(IOException ioe){}
					new File(getCacheDir().getPath()+"/VideosAmor/video.mp4").delete();
				}//fim do catch
				return null;
			}
			
			
			/**
			 * Dismisses the dialog and, if the download left a file, shares it exactly as the
			 * button does for a cached copy.
			 */
			protected void onDownloadFinished(String result) {
				dismissDialog(DIALOG_DOWNLOAD_ID);
				File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
				if(file.exists()){
					 final String packageName = getPackageName();
					 final Uri uri = FileProvider.getUriForFile(VideoPlay.this,
			                 packageName,
			                 file);	
					 final Intent sendIntent = ShareCompat.IntentBuilder.from(VideoPlay.this)
							    .setType("video/*")
							    .setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar")
							    .setStream(uri)
							    .setChooserTitle("Compartilhar usando")
							    .createChooserIntent()
							    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					 startActivity(sendIntent);
					}
					}
				}
		
		/**
		 * Same download and share steps as DownloadAndShareFileTask, started from the Telegram
		 * button; its share intent sets no target package, so the user picks the app in the
		 * chooser.
		 */
		class DownloadAndShareTelegramTask extends AsyncTask<String, String, String> {
			
			@Override
			protected String doInBackground(String... params) {
				return downloadFile(params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				onDownloadFinished(result);
			}
			
			@Override
			protected void onPreExecute() {
				File cacheDir = new File(getCacheDir().getPath()+"/VideosAmor");//seta o diretório para a pasta VideosAmor no cache interno
	    		if(!cacheDir.exists()){//caso não exista o diretório
	    			cacheDir.mkdirs();//criar o diretório
	    			}
	    		showDialog(DIALOG_DOWNLOAD_ID);
			}
			
			@Override
			protected void onProgressUpdate(String... values) {

				showDownloadProgress(values);
			}
			
			protected void showDownloadProgress(String... values) {
				Log.d("ANDRO_ASYNC", values[0]);
				progressDialog.setProgress(Integer.parseInt(values[0]));
			}
			
			protected String downloadFile(String... downloadUrl){
				InputStream input = null;
				OutputStream output = null;
				try{
					URL url = new URL(downloadUrl[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					
					int lenghtOfFile = connection.getContentLength();
					Log.d("ANDRO_ASYNC", "Lenght of file: "+ lenghtOfFile);
					
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(getCacheDir().getPath()+"/VideosAmor/video.mp4");
					
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					
					while((count = input.read(data)) != -1){
						total += count;
						
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						
						output.write(data,0,count);
					}//fim do while
					output.flush();
					output.close();
					input.close();
				}// fim do try
				catch (Exception e) {
					// A download that fails partway leaves a truncated file: the streams are closed and
					// the file removed, so onDownloadFinished finds nothing and the next tap downloads again.
					try{ if(output != null) output.close(); }catch(IOException ioe){}
					try{ if(input != null) input.close(); }catch(IOException ioe){}
					new File(getCacheDir().getPath()+"/VideosAmor/video.mp4").delete();
				}//fim do catch
				return null;
			}
			
			
			/**
			 * On success the chooser offers every app that accepts video, not only the one whose
			 * button started the task.
			 */
			protected void onDownloadFinished(String result) {
				dismissDialog(DIALOG_DOWNLOAD_ID);
				File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
				if(file.exists()){
					 final String packageName = getPackageName();
					 final Uri uri = FileProvider.getUriForFile(VideoPlay.this,
			                 packageName,
			                 file);	
					 final Intent sendIntent = ShareCompat.IntentBuilder.from(VideoPlay.this)
							    .setType("video/*")
							    .setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar")
							    .setStream(uri)
							    .setChooserTitle("Compartilhar usando")
							    .createChooserIntent()
							    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					 startActivity(sendIntent);
					}
					}
				}
		
		/**
		 * Same download and share steps as DownloadAndShareFileTask, started from the WhatsApp
		 * button, also with no target package set on the share intent.
		 */
		class DownloadAndShareWhatsappTask extends AsyncTask<String, String, String> {
			
			@Override
			protected String doInBackground(String... params) {
				return downloadFile(params);
			}
			
			@Override
			protected void onPostExecute(String result) {
				onDownloadFinished(result);
			}
			
			@Override
			protected void onPreExecute() {
				File cacheDir = new File(getCacheDir().getPath()+"/VideosAmor");//seta o diretório para a pasta VideosAmor no cache interno
	    		if(!cacheDir.exists()){//caso não exista o diretório
	    			cacheDir.mkdirs();//criar o diretório
	    			}
	    		showDialog(DIALOG_DOWNLOAD_ID);
			}
			
			@Override
			protected void onProgressUpdate(String... values) {

				showDownloadProgress(values);
			}
			
			protected void showDownloadProgress(String... values) {
				Log.d("ANDRO_ASYNC", values[0]);
				progressDialog.setProgress(Integer.parseInt(values[0]));
			}
			
			protected String downloadFile(String... downloadUrl){
				InputStream input = null;
				OutputStream output = null;
				try{
					URL url = new URL(downloadUrl[0]);
					URLConnection connection = url.openConnection();
					connection.connect();
					
					int lenghtOfFile = connection.getContentLength();
					Log.d("ANDRO_ASYNC", "Lenght of file: "+ lenghtOfFile);
					
					input = new BufferedInputStream(url.openStream());
					output = new FileOutputStream(getCacheDir().getPath()+"/VideosAmor/video.mp4");
					
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					
					while((count = input.read(data)) != -1){
						total += count;
						
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						
						output.write(data,0,count);
					}//fim do while
					output.flush();
					output.close();
					input.close();
				}// fim do try
				catch (Exception e) {
					// A download that fails partway leaves a truncated file: the streams are closed and
					// the file removed, so onDownloadFinished finds nothing and the next tap downloads again.
					try{ if(output != null) output.close(); }catch(IOException ioe){}
					try{ if(input != null) input.close(); }catch(IOException ioe){}
					new File(getCacheDir().getPath()+"/VideosAmor/video.mp4").delete();
				}//fim do catch
				return null;
			}
			
			
			/**
			 * Shares the finished download through the general video chooser, granting read access
			 * to the content URI.
			 */
			protected void onDownloadFinished(String result) {
				dismissDialog(DIALOG_DOWNLOAD_ID);
				File file = new File(getCacheDir().getPath()+"/VideosAmor/video.mp4");
				if(file.exists()){
					 final String packageName = getPackageName();
					 final Uri uri = FileProvider.getUriForFile(VideoPlay.this,
			                 packageName,
			                 file);	
					 final Intent sendIntent = ShareCompat.IntentBuilder.from(VideoPlay.this)
							    .setType("video/*")
							    .setText("Assista essa linda mensagem de vídeo que preparei para você, você vai se emocionar")
							    .setStream(uri)
							    .setChooserTitle("Compartilhar usando")
							    .createChooserIntent()
							    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					 startActivity(sendIntent);
					}
					}
				}
}
