/*
 * Shows player controls and forwards taps to a bound playback service as Handler messages whose
 * what is a PlayerServiceCommands ordinal. onResume binds the service, stores its instance and
 * handler, registers fragmentHandler for pushed events and asks for the current state. onPause
 * unregisters, unbinds and clears those fields, so every sender checks for null first. Answers to
 * getState come back on one-off Messenger handlers, while pushed events reach FragmentHandler,
 * which updates the play icon or seek bar or leaves the player screen.
 */
package main;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.WaltersEngineering.sermonorganizer.R;

import custom_views.CustomSeekBar;

import jalvelix.ActivityHelp;

import java.lang.ref.WeakReference;

import player_buttons.BackButton;
import player_buttons.ForwardButton;
import player_buttons.PlayButton;
import player_buttons.StopButton;

import player_classes.PlayerSeekBar;
import player_classes.PlayerService;

public class FragmentPlayer extends Fragment
	{
	/**
	 * Set in onServiceConnected and cleared in onPause or onDestroy; most listeners test it before
	 * sending a command.
	 */
	PlayerService playerService = null;
	PlayerSeekBar playerSeekBar = null;
	PlayButton playButton = null;
	StopButton stopButton = null;
	BackButton backButton = null;
	ForwardButton forwardButton = null;
	
	/**
	 * Non-null only between bindService in onResume and the unbind in onPause or onDestroy, so the
	 * null checks there keep it from being unbound twice.
	 */
	ServiceConnection conn = null;
	android.content.Intent service = null;
	/**
	 * Recreated on each onResume on the main looper and handed to the service through setReplyTo,
	 * so pushed events are handled on the UI thread.
	 */
	FragmentHandler fragmentHandler = null;
	/**
	 * Commands are sent by setting what to a command ordinal, with any argument in arg1 or in the
	 * data bundle.
	 */
	Handler serviceHandler = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
		// Needed for onOptionsItemSelected to receive the help item.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_player, container, false);
		// Any lookup may return null, so each view is wired only inside its own null check.
		playerSeekBar = (PlayerSeekBar) view.findViewById(R.id.playerSeekBar1);
		playButton = (PlayButton) view.findViewById(R.id.playButton1);
		stopButton = (StopButton) view.findViewById(R.id.stopButton1);
		backButton = (BackButton) view.findViewById(R.id.backButton1);
		forwardButton = (ForwardButton) view.findViewById(R.id.forwardButton1);
		
		if(playerSeekBar != null)
			{
			// Every change, whether or not fromUser, sends seekTo with the raw progress in arg1;
			// for example, progress 120 is sent as arg1 120.
			playerSeekBar.setOnCustomSeekBarChangedListener(new CustomSeekBar.OnCustomSeekBarChangedListener()
				{			
				@Override
				public void OnSeekBarChanged(int progress, boolean fromUser)
					{
					if(playerService != null)
						{
						Message msg = serviceHandler.obtainMessage();
						msg.what = PlayerService.PlayerServiceCommands.seekTo.ordinal();
						msg.arg1 = progress;
						serviceHandler.sendMessage(msg);
						}
					}
				});
			}
		
		if(playButton != null)
			{		
			if(playerService != null)
				{
				Message msg = serviceHandler.obtainMessage();
				msg.what = PlayerService.PlayerServiceCommands.getState.ordinal();
				msg.replyTo = new Messenger(new Handler()
					{
					@Override
					public void handleMessage(Message msg)
						{
						// The state value arrives in arg1 and is mapped back through getFromValue;
						// only started gives showPlayIcon(false), and every other state gives
						// true.
						PlayerService.PlayerStates state = PlayerService.PlayerStates.getFromValue(msg.arg1);
						
						switch(state)
							{
							case started:
								playButton.showPlayIcon(false);
								break;
							default:
								playButton.showPlayIcon(true);
								break;
							}
						}
					});
				}
			else
				{
				// Until a service is bound the icon is set here; onServiceConnected sets it again
				// from the reported state.
				playButton.showPlayIcon(false);
				}
			
			// The tap asks for the state first and sends pause if the player is started, otherwise
			// play, so the choice follows the service rather than the current icon.
			playButton.setOnClickListener(new View.OnClickListener()
				{				
				@Override
				public void onClick(View v)
					{
					if(serviceHandler != null)
						{
						// The reply may come after onPause has cleared serviceHandler, so it sends
						// the command through the handler of the tap.
						final Handler handler = serviceHandler;
						Message msg = serviceHandler.obtainMessage();
						msg.what = PlayerService.PlayerServiceCommands.getState.ordinal();
						msg.replyTo = new Messenger(new Handler()
							{
							@Override
							public void handleMessage(Message msg)
								{
								PlayerService.PlayerStates state = PlayerService.PlayerStates.getFromValue(msg.arg1);
								switch(state)
									{
									case started:
										handler.sendEmptyMessage(PlayerService.PlayerServiceCommands.pause.ordinal());
										playButton.showPlayIcon(true);
										break;
									default:
										handler.sendEmptyMessage(PlayerService.PlayerServiceCommands.play.ordinal());
										playButton.showPlayIcon(false);
										break;
									}
								}						
							});
						serviceHandler.sendMessage(msg);
						}
					}
				});
			}
		
		if(stopButton != null)
			{
			stopButton.setOnClickListener(new View.OnClickListener()
				{				
				@Override
				public void onClick(View v)
					{
					if(playerService != null)
						{
						// Stop, back and forward send bare commands and are ignored while no
						// service is bound.
						serviceHandler.sendEmptyMessage(PlayerService.PlayerServiceCommands.end.ordinal());
						}
					}
				});
			}
		
		if(backButton != null)
			{
			backButton.setOnClickListener(new View.OnClickListener()
				{				
				@Override
				public void onClick(View v)
					{
					if(playerService != null)
						{
						serviceHandler.sendEmptyMessage(PlayerService.PlayerServiceCommands.back.ordinal());
						}
					}
				});
			}
		
		if(forwardButton != null)
			{
			forwardButton.setOnClickListener(new View.OnClickListener()
				{				
				@Override
				public void onClick(View v)
					{
					if(playerService != null)
						{
						serviceHandler.sendEmptyMessage(PlayerService.PlayerServiceCommands.forward.ordinal());
						}
					}
				});
			}
		
		
    	// The child fragment receives the current filter position under "index"; replace swaps out
    	// any previous child in frameLayout.
    	FragmentData fd = new FragmentData();
    	Bundle data = new Bundle();
    	data.putInt("index", App.filters.getCurrentPosition());
    	fd.setArguments(data);
    	
    	FragmentManager fm = getChildFragmentManager();
    	fm.beginTransaction().replace(R.id.frameLayout, fd).commit();
    		
		return view;
		}//End method//
	
	@Override
	public void onResume()
		{
		// The weak reference lets the handler reach the fragment without keeping it alive.
		fragmentHandler = new FragmentHandler(getActivity().getMainLooper(), new WeakReference<FragmentPlayer>(this));
		final Intent service = new Intent(getActivity(), PlayerService.class);

		conn = new ServiceConnection()
			{			
			public void onServiceDisconnected(ComponentName name)
				{
				}
			
			public void onServiceConnected(ComponentName name, IBinder service)
				{
				// Only the service's own binder type is accepted; any other IBinder leaves the
				// fields null and sends nothing.
				if(service instanceof PlayerService.PlayerServiceBinder)
					{
					playerService = ((PlayerService.PlayerServiceBinder)service).getService();
					serviceHandler = ((PlayerService.PlayerServiceBinder)service).getHandler();
					
					playerService.setReplyTo(fragmentHandler);
					
					Message msg = serviceHandler.obtainMessage();
					msg.what = PlayerService.PlayerServiceCommands.getState.ordinal();
					msg.replyTo = new Messenger(new Handler()
						{
						@Override
						public void handleMessage(Message msg)
							{
							PlayerService.PlayerStates state = PlayerService.PlayerStates.getFromValue(msg.arg1);
							// May be null if the fragment has since detached, which is why the
							// idle branch checks it.
							ActivityMain am = (ActivityMain)getActivity();
							switch(state)
								{
								case idle:
									if(am != null)
										{
										PlayList playlist = am.playList;
										// Idle with a non-empty playlist sends playPlayList, with
										// the playlist parcelled under its class name as the key.
										if(playlist != null && !playlist.isEmpty())
											{
											if(serviceHandler != null)
												{
												Message msg2 = serviceHandler.obtainMessage();
												msg2.what = PlayerService.PlayerServiceCommands.playPlayList.ordinal();
												
												Bundle data = new Bundle();
												data.putParcelable(PlayList.class.getName(), playlist);
												msg2.setData(data);
												serviceHandler.sendMessage(msg2);
												}
											
											// Starting the service as well as binding it keeps it
											// running after onPause unbinds.
											Intent intent = new Intent(getActivity(), PlayerService.class);					
					        				getActivity().startService(intent);
											}
										}
									break;
								case started:
								case end:
								case error:
								case initialized:
								case preparing:
								case prepared:
									// Active and transitional states all give showPlayIcon(false).
									playButton.showPlayIcon(false);
									break;
								case paused:
								case stopped:
								case playbackCompleted:
									{
									// Paused, stopped and completed states restore the play icon
									// and ask the service for its progress.
									playButton.showPlayIcon(true);
									// Paused since the request, the fragment has no handler and
									// asks again on resume.
									if(serviceHandler != null)
										{
										Message msg2 = serviceHandler.obtainMessage();
										msg2.what = PlayerService.PlayerServiceCommands.getProgress.ordinal();
										serviceHandler.sendMessage(msg2);
										}
									}									
									break;
								default:
									break;
								}
							}						
						});
					serviceHandler.sendMessage(msg);
					}						
				}
			};
		
		// BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
		// through conn.
		getActivity().bindService(service, conn, android.content.Context.BIND_AUTO_CREATE);
		super.onResume();
		}//End method//
	
	public void playSelection()
		{		
		}//End method//
		
	@Override
	public void onPause()
		{
		// Clears the reply target before unbinding so the service stops posting to a handler that
		// is about to be dropped.
		if(playerService != null)
			playerService.setReplyTo(null);
		
		if(conn != null)
			{
			getActivity().unbindService(conn);
			conn = null;
			playerService = null;
			serviceHandler = null;
			}
		fragmentHandler = null;
		super.onPause();
		}//End method//
	
	@Override
	public void onDestroy()
		{
		super.onDestroy();
		// Unbinds only if onPause has not already done so and cleared conn.
		if(conn != null)
			{
			getActivity().unbindService(conn);
			conn = null;
			playerService = null;
			serviceHandler = null;
			}
		}//End method//
	
	public void updateProgress(int progress, int max)
    	{
    	// updateSeekBar takes max first, so the arguments are swapped here.
    	playerSeekBar.updateSeekBar(max, progress);
    	} //End method//
	
	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		}
	
	/**
	 * Being an inner class, it reaches playButton directly and uses ref for the fragment's
	 * activity and methods.
	 */
	class FragmentHandler extends Handler
		{
		final WeakReference<FragmentPlayer> ref;
		
		FragmentHandler(Looper looper, WeakReference<FragmentPlayer> ref)
			{
			super(looper);
			
			this.ref = ref;
			}
		
		@Override
		public void handleMessage(Message msg)
			{
			// The event kind arrives in what and is mapped back through
			// ReplyCommands.getFromValue.
			PlayerService.ReplyCommands reply = PlayerService.ReplyCommands.getFromValue(msg.what);
			
			switch(reply)
				{
				case playerStarted:
					playButton.showPlayIcon(false);
					break;
				case playerStopped:
				case playerPaused:
				case playbackCompleted:
					playButton.showPlayIcon(true);
					break;
				case servcieStopping:
					// When the service stops, the back stack is popped to leave the player, and
					// the filters fragment found by its class-name tag is enabled again.
					FragmentManager fm = ref.get().getActivity().getSupportFragmentManager();
					fm.popBackStack();
					FragmentFilters ff = (FragmentFilters) fm.findFragmentByTag(FragmentFilters.class.getName());
		    		if(ff != null)
		    			ff.setFragmentEnabled(true);
					break;
				case progressUpdate:
					// Pushed progress carries the position in arg1 and the duration in arg2.
					int progress = msg.arg1;
					int duration = msg.arg2;
					ref.get().updateProgress(progress, duration);
					break;
				default:
					break;
				}
			}
		}
	
	/** Opens the help screen for this fragment when the help menu item is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    	{
    	// Returns true for every item, including ones not handled here.
    	switch(item.getItemId())
    		{
	    	case R.id.menuItemHelp:
	    		Intent intent = new Intent(getActivity(), ActivityHelp.class);
	    		// Passes this class's name to the help screen under "sender".
	    		intent.putExtra("sender", this.getClass().getName());
	    		startActivity(intent);
	    		break;
    		default:
		    	break;
    		}
    	return true;
    	}
	}//End class//
