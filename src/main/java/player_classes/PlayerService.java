/*
 * A started and bound Android service that plays a queue of audio files through one MediaPlayer,
 * driven by commands that run on its own HandlerThread. A client binds to get a
 * PlayerServiceBinder, sends Messages whose what is a PlayerServiceCommands ordinal to the
 * binder's handler, and registers a Handler through setReplyTo to receive ReplyCommands ordinals.
 * playerState tracks the MediaPlayer's state and decides which operations may run; playPlayList,
 * play, pause, stop, end and the completion listener move it along. An ongoing notification with
 * play/pause and close buttons sends ACTION_* intents back through onStartCommand, which posts
 * them onto the same handler thread. While a client is bound, an UpdateThread reports position and
 * duration every 500 ms.
 */
package player_classes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.WaltersEngineering.sermonorganizer.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import main.ActivityMain;
import main.PlayList;

public class PlayerService extends Service {
	
	/**
	 * Runs on the player HandlerThread's looper and maps each message's what through
	 * PlayerServiceCommands.getFromValue to the matching private method of the service, which it
	 * holds through a weak reference.
	 */
	public static class ServiceHandler extends Handler {
		final WeakReference<PlayerService> ref;
		public ServiceHandler(Looper looper, WeakReference<PlayerService> ref) {		
			super(looper);
			this.ref = ref;
		}

		@Override
		public void handleMessage(Message msg) {				
			switch(PlayerServiceCommands.getFromValue(msg.what)) {
				case playPlayList:
					Bundle data = msg.getData();
					// The sender must put the playlist into the Bundle under PlayList's class name
					// as the key.
					PlayList playList = data.getParcelable(PlayList.class.getName());
					ref.get().playPlayList(playList);
					break;

				case pause:
					ref.get().pause();
					break;

				case play:
					ref.get().play();
					break;

				case stop:
					ref.get().stop();
					break;

				case end:
					ref.get().end();
					break;

				case back:
					ref.get().back();
					break;

				case forward:
					ref.get().forward();
					break;
					
				case getState:
					// getState answers through the Messenger in msg.replyTo, not the registered
					// Handler: what is 0 and arg1 is the PlayerStates ordinal, which the receiver
					// decodes with PlayerStates.getFromValue; a RemoteException from a departed
					// receiver is dropped.
					if(msg.replyTo != null) {
						Message reply = Message.obtain();
						reply.what = 0;
						reply.arg1 = ref.get().playerState.ordinal();	
						try { msg.replyTo.send(reply); } catch (RemoteException e) { }
					}
					break;
					
				case seekTo:
					ref.get().seekTo(msg.arg1);
					break;

				case getProgress:
					// getProgress answers through the Handler set by setReplyTo, and only in
					// states where the MediaPlayer can report position and duration; arg1 is the
					// position and arg2 the duration, both in milliseconds.
					if(ref.get().replyTo != null) {
						switch(ref.get().playerState) {
							case paused:
							case started:
							case playbackCompleted:
							case stopped:
							case prepared:
								Message reply = ref.get().replyTo.obtainMessage(ReplyCommands.progressUpdate.ordinal());
								reply.arg1 = ref.get().mediaPlayer.getCurrentPosition();
								reply.arg2 = ref.get().mediaPlayer.getDuration();
								ref.get().replyTo.sendMessage(reply);
								break;
								
							default:
								break;
						}
					}
					break;																				
			}
		}		
	}

	/**
	 * A null argument clears the reply Handler and a Handler replaces it; any other type returns
	 * false and leaves the current one in place.
	 */
	public boolean setReplyTo(Object object) {
		boolean retVal=true;
		if(object==null) {
			replyTo=null;
		} else if(object instanceof Handler) {
			replyTo = (Handler) object;
		} else {
			retVal=false;
		}
		return retVal;
	}
	
	/**
	 * The notification shown under id 1, or null when none is shown; play, pause and stop edit its
	 * contentView in place to swap the play/pause button.
	 */
	Notification notification = null;
	/**
	 * These action strings are used both by the notification's PendingIntents and by
	 * onStartCommand to tell which button was pressed.
	 */
	public static final String ACTION_PLAY = "com.exampledev.sermonorganizer.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.exampledev.sermonorganizer.ACTION_PAUSE";
	public static final String ACTION_CLOSE = "com.exampledev.sermonorganizer.ACTION_CLOSE";
	private HandlerThread handlerThread;
	private ServiceHandler serviceHandler;
	/**
	 * Client Handler that gets what codes equal to ReplyCommands ordinals, plus progress values in
	 * arg1 and arg2.
	 */
	private Handler replyTo=null;
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager = null;	
	/**
	 * Any loss of focus pauses playback; a gain resumes only a player that is paused. For example,
	 * a transient loss moves started to paused, and the later gain calls play, which asks for
	 * focus again.
	 */
	private OnAudioFocusChangeListener audioListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch(focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					pause();
					break;
					
				case AudioManager.AUDIOFOCUS_GAIN:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
					switch(playerState) {
						case paused:
							play();
							break;
							
						default:
							break;
					}
					break;
			}			
		}
	};
	
	private UpdateThread updateThread=null;

	/**
	 * Queue of remaining files: playPlayList and the completion listener each pop the next file
	 * from it.
	 */
	private PlayList playList=null;
	
	/**
	 * The ordinal of each state is what a getState reply carries, so the order of these constants
	 * is part of the message protocol; getFromValue maps any out-of-range value to end.
	 */
	public enum PlayerStates {
		
		idle,
		end,
		error,
		initialized,
		preparing,
		prepared,
		started,
		paused,
		stopped,
		playbackCompleted;
		
		public static PlayerStates getFromValue(int value) {
			return (value >= 0 && value < PlayerStates.values().length) ? PlayerStates.values()[value] : end;			
		}	
	}
	
	
	/**
	 * Ordinals are the what codes clients send, so the order here is fixed by the protocol; an
	 * out-of-range value yields null.
	 */
	public enum PlayerServiceCommands {
		playPlayList,
		pause,
		play,
		stop,
		end,
		back,
		forward,
		getState,
		seekTo,
		getProgress;
		
		public static PlayerServiceCommands getFromValue(int value) {
			return (value >= 0 && value < PlayerServiceCommands.values().length) ? PlayerServiceCommands.values()[value] : null;			
		}		
	};
	
	/**
	 * Ordinals are the what codes sent to the reply Handler; an out-of-range value decodes to
	 * none.
	 */
	public enum ReplyCommands {
		none,
		playbackCompleted,
		progressUpdate,
		playerPaused,
		playerStopped,
		servcieStopping,
		playerStarted;
		
		public static ReplyCommands getFromValue(int value) {
			return (value >= 0 && value < ReplyCommands.values().length) ? ReplyCommands.values()[value] : none;			
		}		
	};
	
	/**
	 * Null until onCreate sets it to idle.
	 */
	private PlayerStates playerState=null;

	/**
	 * Brings the player back to idle first: an ended player was released and needs a new
	 * MediaPlayer, while any other non-idle player is reset. It then pops the first file, sets it
	 * as the data source, prepares synchronously and starts through play. An empty queue, a
	 * missing file or any exception returns early, leaving the state at the last step reached,
	 * with no completion listener, no polling and no notification.
	 */
	private void playPlayList(PlayList playList) {
		File f;
		if(mediaPlayer==null) {
			mediaPlayer = new MediaPlayer();
		}
		
		this.playList = playList;
		if(!playerState.equals(PlayerStates.idle)) {
			if(playerState.equals(PlayerStates.end)) {
				mediaPlayer = new MediaPlayer();
			} else {
				mediaPlayer.reset();
			}
			playerState = PlayerStates.idle;
		}
		
		try {
			if(playList.isEmpty()) {
				return;
			}
				
			f=playList.pop();
			if(!f.exists()) {
				return;
			}		
			mediaPlayer.setDataSource(f.getAbsolutePath());
			playerState= PlayerStates.initialized;
								
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			return;
		}
		
		try {
			// prepare blocks the handler thread until the file is ready, so later commands wait in
			// the queue meanwhile.
			mediaPlayer.prepare();
			playerState=PlayerStates.prepared;
		} catch (IllegalStateException | IOException e) {				
			return;
		}	
		
		try {
			play();
		} catch (IllegalStateException e) {
			return;
		}

		// On completion the next file is popped, the notification title is updated, and the player
		// is reset, loaded and prepared; an empty queue gives up audio focus and ends the service.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
			@Override
			public void onCompletion(MediaPlayer mp) {
				File next;
				if(!PlayerService.this.playList.isEmpty()) {
					next = PlayerService.this.playList.pop();
					if(notification != null){
						// On API 11 and later only the title in the existing views changes; older
						// builds rebuild the whole notification, and posting under id 1 replaces
						// the one shown.
						if (Build.VERSION.SDK_INT >= 11) { 
							final RemoteViews rv = notification.contentView;
						    rv.setTextViewText(R.id.textViewTitle, next.getName());
						    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						    nm.notify(1, notification); 
					    } else { 
					    	notification = buildNotification(next);
					        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.notify(1, notification);	    	
					    } 				
					}
					
					mediaPlayer.reset();
					playerState = PlayerStates.idle;
					
					try {
						mediaPlayer.setDataSource(next.getAbsolutePath());
					} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
						return;
					}
					
					playerState= PlayerStates.initialized;
					try {
						mediaPlayer.prepare();
					} catch (IllegalStateException | IOException e) {				
						return;
					}	
					
					playerState=PlayerStates.prepared;
					// Focus is requested here directly instead of through play, so a granted start
					// sends no playerStarted reply; when focus is refused the player stays
					// prepared and silent.
					int success = audioManager.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					if (success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
						mediaPlayer.start();
						playerState = PlayerStates.started;
					}
					
				} else {
					if(audioManager != null && audioListener != null) {
						audioManager.abandonAudioFocus(audioListener);
					}
					end();
				}
			}
		});
		
		startUpdateThread();
		
		// The notification is built only after a successful start, titled with the first file's
		// name.
		notification = buildNotification(f);
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1, notification);		
	}
		
	/**
	 * Allowed only from started, paused or playbackCompleted: it sets paused, gives up audio
	 * focus, tells the client playerPaused and turns the notification button into play.
	 */
	private void pause() {
		if(mediaPlayer != null) {
			switch(playerState) {
				case paused:
				case started:
				case playbackCompleted:
					mediaPlayer.pause();
					playerState = PlayerStates.paused;
										
			        if(audioManager != null){
			        	audioManager.abandonAudioFocus(audioListener);
			        }
			        
					if(replyTo != null) {
						replyTo.sendEmptyMessage(ReplyCommands.playerPaused.ordinal());
					}
					
					if(notification != null){
						if (Build.VERSION.SDK_INT >= 11) { 
							RemoteViews rv = notification.contentView;
							Intent intent = new Intent(PlayerService.ACTION_PLAY);
							PendingIntent playIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						    
							rv.setOnClickPendingIntent(R.id.buttonPlay, playIntent);
						    rv.setInt(R.id.buttonPlay, "setBackgroundResource", android.R.drawable.ic_media_play);
						    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						    nm.notify(1, notification); 
					    }
					}					
					break;
					
				default:
					break;				
			}
		}
	}

	private void back() {
		int position;
		if(mediaPlayer != null) {
			switch(playerState) {
				case paused:
				case started:
					// Rewinds one minute, clamped at zero: at 45,000 ms, 45,000 − 60,000 =
					// −15,000, so the seek goes to 0.
					position = mediaPlayer.getCurrentPosition() - 1000 * 60;
					if(position < 0) {
						position = 0;
					}
					mediaPlayer.seekTo(position);
					break;
					
				// stop() has already rewound a stopped player, which cannot seek.
				case stopped:
					break;
					
				default:
					break;
			}
		}
	}
	
	private void forward() {
		int position;
		if(mediaPlayer != null) {
			switch(playerState) {
				case paused:
				case started:
					// Skips one minute ahead, clamped at the duration: at 590,000 ms of 600,000
					// ms, 650,000 is cut back to 600,000.
					position = mediaPlayer.getCurrentPosition() + 1000 * 60;
					if(position > mediaPlayer.getDuration()) {
						position = mediaPlayer.getDuration();
					}
					mediaPlayer.seekTo(position);
					break;
					
				default:
					break;
			}
		}		
	}

	/**
	 * Starts only after audio focus is granted, and then tells the client playerStarted. The
	 * notification button becomes pause and polling is started whether or not focus was granted.
	 */
	private void play(){
		if(mediaPlayer != null) {
			switch(playerState) {
				case stopped:
					// A stopped MediaPlayer must be prepared again before start; with no break, a
					// successful prepare falls through into the start branch below.
					try {
						mediaPlayer.prepare();
						playerState = PlayerStates.prepared;
					} catch (IllegalStateException | IOException e) {
						return;
					}
				case paused:
				case started:
				case playbackCompleted:
				case prepared:
					if(audioManager==null) {
						audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE); 	
					}
					
					int success = audioManager.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					if (success == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
						mediaPlayer.start();
						playerState = PlayerStates.started;
						
						if(replyTo != null) {
							replyTo.sendEmptyMessage(ReplyCommands.playerStarted.ordinal());
						}
					}
					
					if(notification != null){
						try {
							if (Build.VERSION.SDK_INT >= 11) { 
								RemoteViews rv = notification.contentView;
								Intent intent = new Intent(ACTION_PAUSE);
								PendingIntent pauseIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							    
								rv.setOnClickPendingIntent(R.id.buttonPlay, pauseIntent);
							    rv.setInt(R.id.buttonPlay, "setBackgroundResource", android.R.drawable.ic_media_pause);
							    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							    nm.notify(1, notification); 
						    }
						} catch(Exception e) {	}
					}					
					break;
					
				default:
					break;				
			}		
		
			startUpdateThread();
		}  
	}
	
	/**
	 * progress is a position in milliseconds, applied only in states where the MediaPlayer accepts
	 * a seek.
	 */
	private void seekTo(int progress) {
		if(mediaPlayer != null) {
			switch(playerState) {
				case paused:
				case started:
				case playbackCompleted:
				case prepared:
					mediaPlayer.seekTo(progress);
					
				default:
					break;				
			}		
		}
	}
	
	/**
	 * Stops polling, rewinds to 0 and stops the player, then tells the client playerStopped and
	 * turns the button into play; a later play prepares again from stopped.
	 */
	private void stop() {
		if(mediaPlayer != null) {
			switch(playerState) {
				case paused:
				case started:
				case playbackCompleted:
				case stopped:
				case prepared:	
					// This join can block the handler thread for up to one 500 ms polling round.
					stopUpdateThread();
					// A stopped player is already rewound, and a prepared one is not playing:
					// pause and seekTo are not valid there.
					if(playerState != PlayerStates.stopped) {
						if(playerState != PlayerStates.prepared)
							mediaPlayer.pause();
						mediaPlayer.seekTo(0);
					}
					mediaPlayer.stop();
					playerState = PlayerStates.stopped;
					
			        if(replyTo != null) {
						replyTo.sendEmptyMessage(ReplyCommands.playerStopped.ordinal());
					}
					
					if(notification != null){
						try {
							if (Build.VERSION.SDK_INT >= 11) { 
								RemoteViews rv = notification.contentView;
								Intent intent = new Intent(PlayerService.ACTION_PLAY);
								PendingIntent playIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							    
								rv.setOnClickPendingIntent(R.id.buttonPlay, playIntent);
							    rv.setInt(R.id.buttonPlay, "setBackgroundResource", android.R.drawable.ic_media_play);
							    NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
							    nm.notify(1, notification); 
						    }
						} catch(Exception e) {	}
					}	
					break;
					
				default:
					break;				
			}		
		}
	}

	/**
	 * Full teardown: stops polling, gives up focus, releases the player once (the end case
	 * prevents a second release), removes the notification, tells the client servcieStopping and
	 * stops the service. A later playPlayList creates a new MediaPlayer because the state is end.
	 */
	private void end() {
		stopUpdateThread();
		if(audioManager != null) {
			audioManager.abandonAudioFocus(audioListener);
		}
		if(mediaPlayer != null) {
			switch(playerState) {
				case end:
					break;
					
				default:
					mediaPlayer.release();
					playerState = PlayerStates.end;
					break;
			}		
		}
				
		if(notification != null){
			((NotificationManager)getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
			notification=null;
		}
						
		if(replyTo != null) {
			replyTo.sendEmptyMessage(ReplyCommands.servcieStopping.ordinal());
		}

		// A service that still has bound clients keeps running after stopSelf until they unbind.
		this.stopSelf();		
	}
	
	/**
	 * Keeps at most one live polling thread; a finished one is replaced by a new one.
	 */
	private void startUpdateThread() {
		if(updateThread==null || !updateThread.isAlive()) {
			updateThread=new UpdateThread(this);
			updateThread.start();
		}
	}
	
	/**
	 * Clears runOK and waits for the thread to finish its current round; even if the wait is
	 * interrupted, the field is cleared.
	 */
	private void stopUpdateThread() {
		if(updateThread != null && updateThread.isAlive()) {
			updateThread.runOK=false;
			try {
				updateThread.join();
			} catch (InterruptedException e) { }
			updateThread=null;
		}
	}
		
	/**
	 * Tapping the notification opens ActivityMain, reusing an instance on top of the stack through
	 * CLEAR_TOP and SINGLE_TOP. The button starts as pause because the notification is built while
	 * playback runs. The two service PendingIntents share request code 1 but stay distinct because
	 * their actions differ.
	 */
	private Notification buildNotification(File file) {					
		final Intent notificationIntent = new Intent(this, ActivityMain.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
		
		String title=file.getName();
		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_layout);
		rv.setTextViewText(R.id.textViewTitle, title);
		Intent intent;
		PendingIntent playIntent;
		
		intent = new Intent(PlayerService.ACTION_PAUSE);
		playIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.buttonPlay, playIntent);
		rv.setInt(R.id.buttonPlay, "setBackgroundResource", android.R.drawable.ic_media_pause);	
		
		intent = new Intent(PlayerService.ACTION_CLOSE);
		playIntent = PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		rv.setOnClickPendingIntent(R.id.buttonEnd, playIntent);	
		
		String contentText="";
		// The content text is the queue's dataRow.filePath, or empty once the queue is empty.
		if(!playList.isEmpty()) {
			contentText=playList.dataRow.filePath;
		}
		
		return new NotificationCompat.Builder(getApplicationContext())
			.setOngoing(true)
			.setContent(rv)
			.setWhen(System.currentTimeMillis())		
			.setContentText(contentText)
			.setContentTitle(title)	
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentIntent(pendingIntent)
			.build();
	}		
	
	@Override
	public IBinder onBind(Intent intent) {		
		// Each bind gets a new binder holding this service and the handler that takes
		// PlayerServiceCommands messages.
		return new PlayerServiceBinder(this, serviceHandler);
	}

	@Override
	public void onCreate() {
		// getLooper waits until the thread has prepared its looper, so the handler can be created
		// right after start.
		handlerThread = new HandlerThread("Player Service Thread");
		handlerThread.start();
		serviceHandler = new ServiceHandler(handlerThread.getLooper(), new WeakReference<PlayerService>(this));
			
		if(this.mediaPlayer==null) {
			mediaPlayer=new MediaPlayer();
			playerState=PlayerStates.idle;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(updateThread != null) {
			updateThread.runOK=false;
			try {
				updateThread.join();
			} catch (InterruptedException e) { }
		}
		if(handlerThread != null) {
			handlerThread.quit();
		}
	}	

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service, and such a restart may pass a null
		// intent, which is ignored here.
		int retValue = Service.START_STICKY;
		String action;
		
		if(intent!=null) {
			action=intent.getAction();
			// The action runs on the player thread, in turn with the clients' commands, as a command
			// does.
			serviceHandler.post(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(action)) {
						// ACTION_PLAY acts from every state in which play can start or resume, and
						// then sets the pause button again.
						if(action.equals(PlayerService.ACTION_PLAY)) {
							switch(playerState) {
							case paused:
							case started:
							case playbackCompleted:
							case stopped:
							case prepared:	
								play();
						
								if(notification != null){
									try {
										if (Build.VERSION.SDK_INT >= 11) { 
											RemoteViews rv = notification.contentView;
											Intent intent2 = new Intent(ACTION_PAUSE);
											PendingIntent pauseIntent = PendingIntent.getService(getApplicationContext(), 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
								    
											rv.setOnClickPendingIntent(R.id.buttonPlay, pauseIntent);
										    rv.setInt(R.id.buttonPlay, "setBackgroundResource", android.R.drawable.ic_media_pause);
										    NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
										    nm.notify(1, notification); 
									    }
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								break;
						
							default:
								break;
							}
						}
				
						// ACTION_PAUSE acts only while playing; pause itself also accepts the
						// paused and playbackCompleted states.
						if(action.equals(PlayerService.ACTION_PAUSE) && playerState.equals(PlayerStates.started)) {
							pause();
					
							if(notification != null) {
								try {
									if (Build.VERSION.SDK_INT >= 11) { 
										RemoteViews rv = notification.contentView;
										Intent intent2 = new Intent(ACTION_PLAY);
										PendingIntent playIntent = PendingIntent.getService(getApplicationContext(), 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
							    
										rv.setOnClickPendingIntent(R.id.buttonPlay, playIntent);
									    rv.setInt(R.id.buttonPlay, "setBackgroundResource", android.R.drawable.ic_media_play);
									    NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
									    nm.notify(1, notification); 
								    }
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
						}

						if(action.equals(PlayerService.ACTION_CLOSE)) {
							end();
						}
					}			
				}
			});
		}
		return retValue;		
	}

	/**
	 * Polls the service every 500 ms and sends progressUpdate, with the position in arg1 and the
	 * duration in arg2, to the reply Handler. runOK is volatile so that a false written by another
	 * thread ends the loop.
	 */
	static class UpdateThread extends Thread {

		WeakReference<PlayerService> ref;
		volatile boolean runOK=true;
		
		public UpdateThread(PlayerService playerService) {
			ref = new WeakReference<>(playerService);
			setName("update thread");
		}
		
		@Override
		public void run() {
			Message msg;
			
			while(runOK) {
				switch(ref.get().playerState) {
					case paused:
					case started:
					case playbackCompleted:
					case stopped:
					case prepared:
						if(ref.get().replyTo != null) {
							msg = ref.get().replyTo.obtainMessage();
							msg.what = ReplyCommands.progressUpdate.ordinal();
							msg.arg1 = ref.get().mediaPlayer.getCurrentPosition();
							msg.arg2 = ref.get().mediaPlayer.getDuration();
							ref.get().replyTo.sendMessage(msg);
						}
						break;
						
					default:
						break;
				}		
				
				// runOK is checked once per round, so stopping the thread takes at most one sleep
				// of 500 ms.
				Thread.yield();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) { }	
			}		
		}	
	}	
	
	@Override
	public void onRebind(Intent intent) {
		// Polling restarts on rebind only while playing and when no thread object is kept.
		if(updateThread==null && playerState.equals(PlayerStates.started)) {
			updateThread=new UpdateThread(this);
			updateThread.start();
		}

		super.onRebind(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Stops polling once no client is bound; returning true asks the system to call onRebind
		// on the next bind.
		if(updateThread != null && updateThread.isAlive()) {
			updateThread.runOK=false;
			try {
				updateThread.join();
			} catch (InterruptedException e) { }
			updateThread=null;
		}
		return true;
	}	

	/**
	 * Local binder for clients in the same process: getService gives direct access (for example to
	 * setReplyTo) and getHandler the command handler.
	 */
	public class PlayerServiceBinder extends Binder {
		final PlayerService service;
		final Handler handler;
		
		PlayerServiceBinder(PlayerService service, Handler handler) {
			 this.service = service;
			 this.handler = handler;
		}
		
		public PlayerService getService() {
			return service;
		}
		
		public Handler getHandler() {
			return handler;
		}		
	}
}
