/*
 * Hosts the browse, filter, player and edit fragments inside one or two frames. Each onResume
 * fills empty frames with the browse fragment, plus the filters fragment when there are two
 * frames. It then binds once to PlayerService to ask for its state, and adds or pops the player
 * fragment to match. A double tap in the data list builds a PlayList and swaps the player into the
 * browse position. Fragments are tagged with their class names, so other code can look them up by
 * tag, and onDestroy stops DataService unless state was saved first.
 */
package main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.WaltersEngineering.sermonorganizer.R;

import data_classes.DataRow;

import database_classes.DataService;

import belrara.FragmentEditDataRow;

import jalvelix.ActivityAbout;
import jalvelix.ActivityHelp;

import player_classes.PlayerService;

/**
 * Hosts the browse, filter and player fragments in one of two layouts. In the single-pane layout
 * frameLayoutMain exists; in the other, main is null and separate browse and filters frames are
 * used.
 */
public class ActivityMain extends AppCompatActivity
        implements FragmentData.OnDoubleTapListener {

    String dataPath = "";

    FrameLayout main = null;

    FrameLayout browse = null;
    FrameLayout filters = null;

    boolean isPlaying = false;
    /**
     * Replaced on every double tap by a list built from the tapped row.
     */
    PlayList playList = null;

    /**
     * Set whenever state is saved, which includes configuration changes, and cleared again on
     * resume. onDestroy uses it to keep DataService running across a recreation.
     */
    private boolean isConfigurationChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only one of the layouts has this frame; findViewById returns null in the other, and the
        // null tells every method which layout is in use.
        main = (FrameLayout) findViewById(R.id.frameLayoutMain);

        browse = (FrameLayout) findViewById(R.id.frameLayoutBrowse);
        filters = (FrameLayout) findViewById(R.id.frameLayoutFilters);
    }

    /**
     * In the single-pane layout the player replaces whatever is in main and is added to the back
     * stack. In the two-pane layout it replaces the browse frame, and the filters fragment is
     * disabled rather than removed. Both transactions use FragmentPlayer's class name as the tag,
     * which onBackPressed and onResume rely on.
     */
    public void OnDoubleTap(DataRow dataRow) {
        playList = new PlayList(dataRow);
        FragmentManager fm = getSupportFragmentManager();
        FragmentPlayer fragmentPlayer;
        FragmentFilters ff;

        if (main != null) {
            fragmentPlayer = new FragmentPlayer();
            fm.beginTransaction().replace(main.getId(),
                    fragmentPlayer, FragmentPlayer.class.getName()).addToBackStack(null).commit();
        }
        else {
            if (browse != null) {
                fragmentPlayer = new FragmentPlayer();
                fm.beginTransaction().replace(browse.getId(),
                        fragmentPlayer, FragmentPlayer.class.getName()).addToBackStack(null).commit();
            }

            if (filters != null) {
                ff = (FragmentFilters)fm.findFragmentByTag(FragmentFilters.class.getName());
                if (ff != null)
                    ff.setFragmentEnabled(false);
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isConfigurationChange = true;
    }

    /**
     * While a player fragment is found by its tag, back clicks the player's stop button instead of
     * popping the back stack. The default back handling runs only when there is no player.
     */
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentPlayer fp = (FragmentPlayer)fm.findFragmentByTag(FragmentPlayer.class.getName());
        if (fp != null) {
            fp.stopButton.performClick();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Returning false passes the item on to the fragments. In the single-pane layout the help item
     * is left to the hosted fragment, so help opens with that fragment's class as the sender. In
     * the two-pane layout help opens with this activity as the sender.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;
        Intent intent;

        switch (item.getItemId())
        {
            case R.id.menuItemHelp: {
                if (main != null) {
                    rc = false;
                }
                else {
                    intent = new Intent(this, ActivityHelp.class);
                    intent.putExtra("sender", ActivityMain.class.getName());
                    startActivity(intent);
                }
                break;
            }

            // The editor goes onto the back stack under FragmentEditDataRow's class name, so back
            // returns to the fragment it replaced.
            case R.id.itemEdit: {
                FragmentEditDataRow fe = new FragmentEditDataRow();
                FragmentManager fm = getSupportFragmentManager();
                // When main is null, the browse frame must exist to host the editor.
                if (main != null) {
                    fm.beginTransaction().replace(main.getId(),
                            fe).addToBackStack(FragmentEditDataRow.class.getName()).commit();
                }
                else {
                    fm.beginTransaction().replace(browse.getId(),
                            fe).addToBackStack(FragmentEditDataRow.class.getName()).commit();
                }
                break;
            }
            case R.id.menuItemAbout: {
                intent = new Intent(this, ActivityAbout.class);
                startActivity(intent);
                break;
            }
            default:
                rc = false;
        }

        return rc;
    }

    /**
     * Clearing the flag here means only a save followed by destruction, with no resume in between,
     * keeps DataService alive.
     */
    protected void onResume() {
        super.onResume();
        isConfigurationChange = false;

        FragmentManager fm = getSupportFragmentManager();

        // Frames are filled only when empty, so fragments that the fragment manager restored after
        // a recreation are not replaced. In the two-pane layout only the browse frame is checked,
        // and filters is filled together with it.
        if (main != null) {
            if (main.getChildCount() <= 0) {
                FragmentBrowseDatabase fbd = new FragmentBrowseDatabase();
                fm.beginTransaction().replace(main.getId(), fbd,
                        FragmentBrowseDatabase.class.getName()).commit();
            }
        }
        else {
            if (browse.getChildCount() <= 0) {
                FragmentBrowseDatabase fbd = new FragmentBrowseDatabase();
                fm.beginTransaction().replace(browse.getId(), fbd,
                        FragmentBrowseDatabase.class.getName()).commit();
                FragmentFilters ff = new FragmentFilters();
                fm.beginTransaction().replace(filters.getId(), ff,
                        FragmentFilters.class.getName()).commit();
            }
        }

        // This binding is used once, to ask the player service for its state.
        Intent intent = new Intent(this, PlayerService.class);
        // BIND_AUTO_CREATE creates PlayerService if it is not running. The connection unbinds
        // itself as soon as it has sent its request.
        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Handler handler = null;
                if (service instanceof PlayerService.PlayerServiceBinder) {
                    handler = ((PlayerService.PlayerServiceBinder) service).getHandler();
                }

                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = PlayerService.PlayerServiceCommands.getState.ordinal();
                    // The no-argument Handler uses the looper of the thread that runs
                    // onServiceConnected, the main thread, so the reply can change fragments
                    // directly.
                    msg.replyTo = new Messenger(new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentPlayer fp;
                            // A reply after the state was saved can change no fragment; the next
                            // onResume asks again.
                            if (fm.isStateSaved())
                                return;

                            // The service reports its state as an int in arg1, which getFromValue
                            // turns back into a PlayerStates value.
                            PlayerService.PlayerStates state = PlayerService.PlayerStates.getFromValue(msg.arg1);
                            fp = (FragmentPlayer)fm.findFragmentByTag(FragmentPlayer.class.getName());
                            // Any of these four states means the service holds a track, so a
                            // missing player fragment is recreated in main, or in browse in the
                            // two-pane layout. Unlike OnDoubleTap, this transaction is not added
                            // to the back stack. Any other state pops the top back stack entry,
                            // but only while a player fragment exists.
                            switch (state) {
                                case started:
                                case paused:
                                case stopped:
                                case playbackCompleted:
                                    if (fp == null) {
                                        if (main != null) {
                                            if (fp == null) {
                                                fp = new FragmentPlayer();
                                                fm.beginTransaction().replace(main.getId(), fp,
                                                        FragmentPlayer.class.getName()).commit();
                                            }
                                        } else {
                                            fp = new FragmentPlayer();
                                            fm.beginTransaction().replace(browse.getId(), fp,
                                                    FragmentPlayer.class.getName()).commit();
                                        }
                                    }
                                    break;
                                default:
                                    if (fp != null)
                                        fm.popBackStack();
                                    break;
                              }
                            } });
                    handler.sendMessage(msg);
                }
                // The reply comes through the Messenger in msg.replyTo, which does not depend on
                // this binding, so unbinding right after sending does not lose it.
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops DataService only when no state was saved since the last resume. For example, a
     * rotation calls onSaveInstanceState and sets the flag, so this onDestroy leaves the service
     * running, and the new instance's onResume clears the flag again. Back out of the activity,
     * with no save first, stops the service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent service;

        if (isConfigurationChange == false) {
            service = new Intent(this, DataService.class);
            stopService(service);
        }
    }
}
