/*
 * Plays live TV channels full-screen through LibVLC and lets a remote or mouse zap between them,
 * type channel numbers, page a side list of categories and channels, and change the video's aspect
 * ratio. onResume loads the channel list from the database according to the intent extras and
 * plays one position; each channel switch then passes through playChannel, which tears down the
 * old LibVLC instance and player and builds new ones bound to the SurfaceView. The indices
 * currentIndex, previousIndex and selectedIndex all point into the shared channels list, which
 * category clicks can replace. Player events drive the progress bar, reset the retry count and
 * schedule a retry five seconds after an error, which only runs while the activity is not paused.
 */
package com.jalroza.dragon104;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

/**
 * Acts as its own click listener for the root frame and the overlay buttons, and as the VLC
 * video-output callback that playChannel registers and releasePlayer removes.
 */
public class VideoActivity extends Activity implements View.OnClickListener, IVLCVout.Callback {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Acquired in onCreate and again in onRestart, and released in onStop, so each visible stretch
     * of the activity holds it once.
     */
    PowerManager.WakeLock wakeLock;
    private FrameLayout rootFrame;

    private ProgressBar progressBar;
    private LibVLC libVlc;
    /**
     * Last video size reported by onNewLayout. releasePlayer sets both to 0, so setVideoSize does
     * nothing until VLC reports a layout for the new stream.
     */
    private int videoWidth;
    private int videoHeight;


    private String currentUrl;
    private Channel currentChannel;
    private List<Channel> channels;
    private List<Category> categories;
    /**
     * Position in channels of the channel now playing. Zapping, digit entry, row clicks and the 0
     * key all move it, and reload and onResume replay it.
     */
    private int currentIndex;
    /**
     * Position that was playing before the last switch. Key 0 swaps it with currentIndex when no
     * number is being typed.
     */
    private int previousIndex;
    /**
     * Highlighted row in the channel list. Up, down and page keys move it even while another
     * channel plays, and the center key plays it.
     */
    private int selectedIndex;
    private int categorySelection;
    /**
     * Highlighted row in the category list. Paging and up/down move it; it only changes channels
     * when a row is clicked.
     */
    private int categoryIndex;
    private RecyclerView channelList;
    private RecyclerView categoryList;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private LinearLayout listHolder;
    /**
     * Mirrors the visibility of listHolder and is changed only by toggleChannelList. While true,
     * up/down keys move list selections instead of zapping, and left/right no longer change
     * volume.
     */
    private boolean listVisible = false;

    private ImageView backButton;
    private ImageView reloadButton;
    private ImageView favoriteButton;
    private ImageView optionsButton;

    private FavoritesStore favorites;

    /**
     * Runs delayed row focusing after list scrolls and the delayed replay after a player error.
     */
    private Handler handler = new Handler();
    /**
     * Clears the channel name label two seconds after playChannel sets it.
     */
    private Handler clearNameHandler = new Handler();

    /**
     * Taken from the MODE extra. 0 means live channels from the database; any other value only
     * logs MOVIE_URL in onResume.
     */
    int mode = 0;
    private TextView channelNameLabel;

    private MediaPlayer mediaPlayer = null;
    private LinearLayout infoBar;
    private NetworkImageView channelImage;
    private TextView channelNameText;

    /**
     * Digits typed so far, at most five. digitCommitRunnable turns them into a channel number two
     * seconds after the last digit.
     */
    private String digitBuffer = "";
    private TextView channelNumberText;
    private LinearLayout pressHolder;
    private TextView pressText;
    private Handler hideHandler;
    private Runnable digitCommitRunnable;
    /**
     * Ratio chosen in the options menu, or null to use the video's own ratio. parseAspectRatio
     * always sets it together with aspectRatioText, which onPrepareOptionsMenu reads back.
     */
    private Float aspectRatio;
    private String aspectRatioText;
    private Handler timerHandler;
    private TextView elapsedText;
    /**
     * Seconds counted by timerRunnable since onCreate, shown in elapsedText.
     */
    private int elapsedSeconds;
    /**
     * Value of the stored "ar" setting, read in each onResume and applied on every new VLC layout.
     * "0:0" stretches the video to the full screen.
     */
    private String aspectRatioSetting = "";
    private com.android.volley.toolbox.ImageLoader imageLoader;
    private ImageLoaderProvider imageLoaderProvider;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refits the surface after a configuration change such as a rotation, using the last size
        // reported by VLC.
        setVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);

        // Keeps the display on while this window is shown, in addition to the wake lock below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        channels = new ArrayList<>();
        isOnline = MyApplication.isNetworkAvailable();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Creates the screen-dim lock that is acquired right after this and released in onStop.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");



        wakeLock.acquire();
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();

        progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        channelNameLabel = (TextView) findViewById(R.id.txt_channel_name);

        categoryLayoutManager = new LinearLayoutManager(this);
        channelList = (RecyclerView) findViewById(R.id.rv_channels);
        channelLayoutManager = new LinearLayoutManager(this);
        channelAdapter = new ChannelAdapter();
        channelList.setLayoutManager(channelLayoutManager);
        channelList.setAdapter(channelAdapter);
        // Mouse wheel scrolling: a negative vertical axis value scrolls the list 50 pixels down,
        // any other value 50 up. Returning true consumes every generic motion event, including
        // events from non-pointer sources.
        channelList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                if ((motionEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            float value = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
                            if (value < 0.0f)
                                channelList.scrollBy(0, 50);
                            else
                                channelList.scrollBy(0, -50);
                            break;
                    }
                }
                return true;
            }
        });
        categories = new ArrayList<>();
        // Categories come from the database only in mode 0. Otherwise the list stays empty and the
        // category adapter shows no rows.
        mode = getIntent().getIntExtra("MODE", 0);
        if (mode == 0)
            categories = MyApplication.database.getCategories();

        categoryList = (RecyclerView) findViewById(R.id.rv_categories);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        listHolder = (LinearLayout) findViewById(R.id.list_holder);



        // Same wheel handling as the channel list, applied to the category list.
        categoryList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                if ((motionEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            float value = motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL);
                            if (value < 0.0f)
                                categoryList.scrollBy(0, 50);
                            else
                                categoryList.scrollBy(0, -50);
                            break;
                    }
                }
                return true;
            }
        });
        rootFrame = (FrameLayout) findViewById(R.id.root);

        // A tap anywhere on the video opens or closes the side list through onClick.
        rootFrame.setOnClickListener(this);
        favorites = new FavoritesStore(this);

        infoBar = (LinearLayout) findViewById(R.id.info_bar);
        channelImage = (NetworkImageView) findViewById(R.id.img_channel);
        channelNameText = (TextView) findViewById(R.id.txt_channel);
        channelNumberText = (TextView) findViewById(R.id.txt_channel_num);
        reloadButton = (ImageView) findViewById(R.id.btn_reload);
        favoriteButton = (ImageView) findViewById(R.id.btn_favorite);
        optionsButton = (ImageView) findViewById(R.id.btn_options);
        reloadButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        elapsedText = (TextView) findViewById(R.id.txt_elapsed);
        timerHandler = new Handler();
        // Starts the elapsed-time counter. Its first tick is one second after onCreate, and each
        // tick posts the next.
        timerHandler.postDelayed(timerRunnable, 1000);

        pressHolder = (LinearLayout) findViewById(R.id.press_holder);
        pressText = (TextView) findViewById(R.id.txt_press_holder);
        hideHandler = new Handler();
        // Commits the typed number when typing stops for two seconds. For example, "12" with 30
        // channels loaded plays position 11. An out-of-range number such as "45" plays nothing,
        // but it still clears the buffer and hides the prompt.
        digitCommitRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The buffer always holds one to five digits when this runs, so parsing
                    // succeeds and stays within int range.
                    int k = Integer.parseInt(digitBuffer);
                    // channel numbers are shown 1-based, so the last one equals the list size
                    if (k > 0 && k <= channels.size()) {
                        previousIndex = currentIndex;
                        currentIndex = k - 1;
                        playChannel(channels.get(currentIndex));
                    }
                    digitBuffer = "";
                    pressHolder.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.i("Press Exception", ex.getMessage());
                }
            }
        };

        imageLoaderProvider = ImageLoaderProvider.getInstance();
        imageLoader = ImageLoaderProvider.getInstance().getImageLoader();
    }


    /**
     * One listener instance is shared by every player that playChannel creates. Because it is a
     * field initializer, it exists before onCreate runs.
     */
    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);
    /**
     * Splits the count into h:m:s without zero padding. For example, 3725 seconds gives hours 1,
     * minutes 62 - 60 = 2 and seconds 3725 - 3720 = 5, which shows as "1:2:5".
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            int hours = elapsedSeconds / 3600;
            int minutes = elapsedSeconds / 60;
            int seconds = elapsedSeconds;
            seconds = seconds - minutes * 60;
            minutes = minutes - hours * 60;
            elapsedText.setText("" + hours + ":" + minutes + ":" + seconds);
            if (timerHandler != null) {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Limit for consecutive playChannel calls on one channel id. playChannel compares retryCount
     * to it after incrementing.
     */
    private int maxRetries = 5;
    int retryCount = 0;
    /**
     * Starts at -1, so the first playChannel call takes the reset branch unless a channel id is
     * -1.
     */
    int lastChannelId = -1;

    /**
     * Moves the highlight down one row even when the list is hidden, so the highlight follows
     * zapping. It switches channels only when the list is hidden and the current channel is not
     * the last one. It does not wrap around.
     */
    private void nextChannel() {
        if (selectedIndex < channels.size() - 1)
            selectedIndex++;
        if (listVisible) return;
        if (currentIndex >= channels.size() - 1) return;
        previousIndex = currentIndex;
        currentIndex++;
        playChannel(channels.get(currentIndex));
    }

    /**
     * Reload replays currentIndex only when it still lies inside the loaded list. The favorite
     * button toggles the database favorite flag for currentChannel and swaps the button icon to
     * match.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton)
            return;
        if (view == reloadButton && currentIndex < channels.size()) {
            playChannel(channels.get(currentIndex));
        } else if (view == favoriteButton) {
            // With no channel played yet, the favorite button does nothing.
            if (currentChannel != null) {
                if (!MyApplication.database.isFavorite(currentChannel.id)) {
                    Log.i("insert favorite", "" + MyApplication.database.addFavorite(currentChannel.id));
                    Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorite_2);
                } else {
                    MyApplication.database.removeFavorite(currentChannel.id);
                    Toast.makeText(this, R.string.removed_to_favorites, Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorites);
                }
            }
        } else if (view == rootFrame) {
            toggleChannelList();
        } else if (view == optionsButton) {
            openOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the acquire in onCreate or onRestart.
        wakeLock.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart follows an onStop, which released the lock, so acquiring here keeps the calls
        // balanced.
        wakeLock.acquire();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing stopped allows error retries again; onPause sets it.
        stopped = false;

        aspectRatioSetting = MyApplication.database.getSetting("ar");

                // A missing or blank "ar" setting falls back to 16:9.
                if (aspectRatioSetting == null || aspectRatioSetting.trim().length() == 0)
                    aspectRatioSetting = "16:9";
                // Sizes the surface from the screen before any video layout is known.
                applyAspectRatio(aspectRatioSetting);

                // The first resume finds channels empty and loads a list according to CATEGORY_ID.
                // A value of -1 loads all channels, -2 loads favorites, and any other value loads
                // that category and highlights its row in the category list.
                if (mode == 0) {
                    if (channels.size() == 0) {
                        int category = getIntent().getIntExtra("CATEGORY_ID", -1);
                        if (category != -1) {
                            for (int i = 0; i < categories.size(); i++) {
                                Category cat = categories.get(i);
                                if (cat.id == category) {
                                    categorySelection = i;
                                    categoryIndex = i;
                                    break;
                                }
                            }
                        }
                        switch (category) {
                            case -1:
                                channels = MyApplication.database.getAllChannels();
                                break;
                            case -2:
                                channels = MyApplication.database.getFavoriteChannels();
                                break;
                            default:
                                channels = MyApplication.database.getChannelsByCategory(category);
                                break;

                        }
                        // CHANNEL_ID is used as a position in the loaded list, not as a channel
                        // id; it defaults to the first entry. An empty list, or a position past
                        // its end, plays nothing.
                        int selected = getIntent().getIntExtra("CHANNEL_ID", 0);
                        if (selected < channels.size()) {
                            currentChannel = channels.get(selected);
                            selectedIndex = selected;
                            previousIndex = currentIndex;
                            currentIndex = selected;
                            playChannel(currentChannel);
                            channelList.scrollToPosition(selectedIndex);
                        }
                    } else {
                        // Later resumes replay the channel that was playing, since onPause
                        // released its player.
                        playChannel(channels.get(currentIndex));


                    }
                } else {
                    // Outside mode 0 no player is created; the movie address is only logged.
                    String movieUrl = getIntent().getStringExtra("MOVIE_URL");
                    Log.i("URL MOVIE",movieUrl);
                }

                rootFrame.requestFocus();
    }


    private boolean pendingSwitch = false;


    /**
     * Mirror of nextChannel: moves the highlight up one row, and zaps to the previous position
     * only when the list is hidden and the current position is not the first.
     */
    private void previousChannel() {
        if (selectedIndex > 0)
            selectedIndex--;
        if (listVisible) return;
        if (currentIndex <= 0) return;
        previousIndex = currentIndex;
        currentIndex--;
        playChannel(channels.get(currentIndex));
    }


    /**
     * Each digit restarts the two-second commit countdown, so typing 1 and then 2 within two
     * seconds commits 12. A sixth digit is ignored.
     */
    private void appendDigit(int k) {
        if (digitBuffer.length() == 5) return;
        pressHolder.setVisibility(View.VISIBLE);
        digitBuffer += k;
        pressText.setText(digitBuffer);
        hideHandler.removeCallbacks(digitCommitRunnable);
        hideHandler.postDelayed(digitCommitRunnable, 2000);

    }

    private Boolean isOnline = false;

    /**
     * Checks the retry count and then the network. Then it updates the overlays, releases any
     * previous player, and builds a new LibVLC instance and MediaPlayer attached to the surface
     * for the channel's stream address. Failures are reported with a toast and do not propagate.
     */
    private void playChannel(final Channel channel) {
        // Consecutive calls for the same channel id count as retries. A different id, or playing
        // time (TimeChanged) on the channel, resets the count. The first call for a channel sets
        // the count to 0 and the next five raise it to 5. The sixth call then shows the message
        // and returns before a player is created. Reload presses and onResume replays count too.
        if(lastChannelId == channel.id) {
            retryCount++;
            if (retryCount == maxRetries) {
                Toast.makeText(VideoActivity.this, "Can't play this channel", Toast.LENGTH_SHORT).show();
                return;
            }
        } else{
            retryCount =0;
            lastChannelId = channel.id;
        }


        Log.i("------------2", "" + currentIndex);
        // When offline, only the label changes. The old player is left running and currentChannel
        // is unchanged, but the retry count has already advanced.
        if (!MyApplication.isNetworkAvailable()) {
            channelNameLabel.setText("You are offline");
            clearNameHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelNameLabel.setText("");
                }
            }, 2000);
            return;
        }

        // Sets currentChannel, which the favorite button and error retries use.
        showChannelInfo(channel);
        currentUrl = channel.getStreamUrl();
        setTitle(channel.name);
        channelNameLabel.setText(channel.name);
        clearNameHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelNameLabel.setText("");
            }
        }, 2000);

        // Keeps one LibVLC instance and player alive at a time. It also zeroes the stored video
        // size until VLC reports a layout for the new stream.
        releasePlayer();
        try {

            ArrayList<String> options = new ArrayList<String>();

            // Selects OpenSL ES audio output, enables audio time stretching and turns on verbose
            // VLC logging.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv");
            libVlc = new LibVLC(this,options);
            // The configured user agent is passed as both the application name and the HTTP user
            // agent.
            libVlc.setUserAgent(AppConfig.getInstance().userAgent, AppConfig.getInstance().userAgent);


            mediaPlayer = new MediaPlayer(libVlc);

            // Gives the new player the shared listener, which drives the progress bar, retries and
            // activity finish.
            mediaPlayer.setEventListener(eventListener);

            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            // Binds video output to the surface and registers this activity for layout callbacks.
            // releasePlayer removes the callback and detaches the views in reverse order.
            vlcVout.setVideoView(surfaceView);

            vlcVout.addCallback(this);
            vlcVout.attachViews();


            Media media = new Media(libVlc, Uri.parse(currentUrl));
            mediaPlayer.setMedia(media);
            // The player holds the media now, so this reference is dropped.
            media.release();

            mediaPlayer.play();

        } catch (Exception e) {
            Log.i("Error", e.getMessage());
            Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Shows the logo, name and 1-based number of the channel. The number comes from indexOf, so a
     * channel missing from the current list shows 0. Each call posts its own five-second hide, and
     * these hides are not cancelled, so a hide posted by an earlier call can clear a bar that a
     * later call showed.
     */
    private void showChannelInfo(Channel channel) {
        currentChannel = channel;
        infoBar.setVisibility(View.VISIBLE);

        // The logo is fetched through Volley's NetworkImageView with the shared image loader.
        channelImage.setImageUrl(channel.logoUrl, ImageLoaderProvider.getInstance().getImageLoader());
        channelNameText.setText(channel.name);
        channelNumberText.setText("" + (channels.indexOf(channel) + 1));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
                channelImage.setImageResource(android.R.color.transparent);
                channelNameText.setText("");
            }
        }, 5000);
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }


    /**
     * Called by VLC when the video size becomes known or changes. A size with zero width or height
     * is ignored, and the stored size is left as it was.
     */
    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;


        // New layouts use the stored "ar" setting. Configuration changes and menu choices go
        // through setVideoSize instead, which fits the menu's ratio or the video's own.
        applyAspectRatio(aspectRatioSetting);
    }


    /**
     * Fits the surface to a "w:h" ratio string using the full screen size. The ratio height must
     * not be 0, or the division throws. The surface buffer is always the screen size; only the
     * view's layout size carries the ratio.
     */
    private void applyAspectRatio(String ratioString) {
        if (surfaceHolder == null || surfaceView == null)
            return;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int H = metrics.heightPixels;
        int W = metrics.widthPixels;

        // "0:0" stretches the view to the whole screen regardless of the video's shape.
        if (ratioString.equals("0:0")) {
            surfaceHolder.setFixedSize(W, H);
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();

            lp.width = W;
            lp.height = H;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
            Log.i("AspectRatio", "Fill Screen");
            return;
        }


        Log.i("Dimension", W + ":" + H);
        int ratioWidth = Integer.parseInt(ratioString.split(":")[0]);
        int ratioHeight = Integer.parseInt(ratioString.split(":")[1]);
        // Scales the ratio by whole multiples, fitting the height first. For example, 4:3 on
        // 1920x1080 gives h = 360 and a width of 1440, so the result is 1440x1080. Integer
        // division can make the result slightly smaller than the screen allows.
        int h = H / ratioHeight;
        int w = W / ratioWidth;
        int newW, newH;

        newH = H;
        newW = h * ratioWidth;
        // When the height fit is too wide, the width fits instead. For example, 4:3 on a 1080x1920
        // portrait screen gives a width of 2560, so w = 270 and the result is 1080x810.
        if (newW > W) {
            newH = w * ratioHeight;
            newW = W;
        }

        Log.i("AspectRatioM", ratioWidth + ":" + ratioHeight);
        Log.i("AspectRatio", newW + ":" + newH);
        surfaceHolder.setFixedSize(W, H);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = newW;
        lp.height = newH;
        surfaceView.setLayoutParams(lp);

        Log.i("Sizz", "Sizz");
        surfaceView.invalidate();
    }

    /**
     * Letterboxes the surface inside the window for the menu ratio or the video's own ratio.
     * Unlike applyAspectRatio, it measures the decor view and uses the video's size as the buffer
     * size.
     */
    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // Returns early after releasePlayer, when both sizes are 0, and for any other size whose
        // product is 1 or less.
        if (videoWidth * videoHeight <= 1)
            return;

        if (surfaceHolder == null || surfaceView == null)
            return;

        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();

        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        // Letterboxes to the ratio chosen in the menu, else the video's own. On a 1920x1080 screen
        // with 720x576 video, videoAR is 1.25 and screenAR is 1.78, so the width becomes
        // 1080*1.25 = 1350, giving 1350x1080.
        float videoAR = aspectRatio != null ? aspectRatio : (float) videoWidth / (float) videoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        surfaceHolder.setFixedSize(videoWidth, videoHeight);

        // set display size
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Only the view size carries the letterboxing. The buffer set above keeps the video's
        // native dimensions.
        lp.width = w;
        lp.height = h;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();
    }


    /**
     * Moves only the category highlight, clamped to the last row. Nothing scrolls, gains focus or
     * loads.
     */
    private void nextCategory() {
        if (categoryIndex < categories.size() - 1)
            categoryIndex++;

    }

    /**
     * Moves only the category highlight, clamped at the first row.
     */
    private void previousCategory() {
        if (categoryIndex > 0)
            categoryIndex--;

    }

    /**
     * Selects which list the page keys scroll: 0 is the channel list, 1 the category list.
     */
    private int focusPane = 0;

    /**
     * Pages up by the number of fully visible rows minus one. For example, with rows 3 to 9 fully
     * visible, n is 6 and index 10 moves to 4, with a floor of 0. If no row is fully visible, both
     * positions are -1, so n is 0 and the index stays put.
     */
    private void scrollCategoriesUp() {
        int l = categoryLayoutManager.findLastCompletelyVisibleItemPosition();
        int f = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int n = l - f;
        int next = categoryIndex - n;
        if (next >= 0)
            categoryIndex = next;
        else
            categoryIndex = 0;
        categoryList.smoothScrollToPosition(categoryIndex);
        Log.i("CurrentSelected", "" + next);
        // Focus waits 400 ms for the smooth scroll so that the target row is likely to be laid
        // out.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusRow(categoryLayoutManager, categoryIndex);
            }
        }, 400);
    }

    /**
     * Pages down by the same step as scrollCategoriesUp, clamped to the last category.
     */
    private void scrollCategoriesDown() {
        int l = categoryLayoutManager.findLastCompletelyVisibleItemPosition();
        int f = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int n = l - f;
        int next = categoryIndex + n;
        if (next < categories.size())
            categoryIndex = next;
        else
            categoryIndex = categories.size() - 1;

        categoryList.smoothScrollToPosition(categoryIndex);
        Log.i("CurrentSelected", "" + next);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusRow(categoryLayoutManager, categoryIndex);
            }
        }, 400);
    }

    /**
     * Focuses the row at that position, unless it is not laid out (or does not exist).
     */
    private static void focusRow(LinearLayoutManager layoutManager, int position) {
        View row = layoutManager.findViewByPosition(position);
        if (row != null)
            row.requestFocus();
    }

    /**
     * Only shows or hides the list holder. Selection and focus are left as they were.
     */
    private void toggleChannelList() {
        if (listVisible) {
            listHolder.setVisibility(View.GONE);
            listVisible = false;
        } else {
            listHolder.setVisibility(View.VISIBLE);
            listVisible = true;
        }
    }

    private void scrollChannelsUp() {

        int l = channelLayoutManager.findLastCompletelyVisibleItemPosition();
        int f = channelLayoutManager.findFirstCompletelyVisibleItemPosition();

        // For example, with rows 0 to 7 fully visible the step is 7, so selectedIndex 10 moves to
        // 3 and index 5 clamps to 0.
        int n = l - f;
        int next = selectedIndex - n;
        if (next >= 0)
            selectedIndex = next;
        else
            selectedIndex = 0;
        channelList.smoothScrollToPosition(selectedIndex);

        Log.i("CurrentSelected", "" + next);
        // Focus waits for the smooth scroll; a row that is not laid out by then gets no focus.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusRow(channelLayoutManager, selectedIndex);
            }
        }, 300);

    }


    /**
     * Pages down by the visible row count minus one. It clamps to the last channel, and to 0 when
     * the list is empty.
     */
    private void scrollChannelsDown() {
        int l = channelLayoutManager.findLastCompletelyVisibleItemPosition();
        int f = channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int n = l - f;
        int next = selectedIndex + n;
        if (next < channels.size())
            selectedIndex = next;
        else
            selectedIndex = Math.max(channels.size() - 1, 0);

        channelList.smoothScrollToPosition(selectedIndex);
        Log.i("CurrentSelected", "" + next);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusRow(channelLayoutManager, selectedIndex);
            }
        }, 300);
    }


    /**
     * Checks the menu item that matches the current ratio; null means the default item. A ratio
     * string with no matching item returns without checking anything.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        int id;
        if (aspectRatio == null)
            id = R.id.resolution_default;
        else if (aspectRatioText.equals("3:2"))
            id = R.id.resolution_3_2;
        else if (aspectRatioText.equals("4:3"))
            id = R.id.resolution_4_3;
        else if (aspectRatioText.equals("5:4"))
            id = R.id.resolution_5_4;
        else if (aspectRatioText.equals("16:9"))
            id = R.id.resolution_16_9;
        else if (aspectRatioText.equals("16:10"))
            id = R.id.resolution_16_10;
        else if (aspectRatioText.equals("17:9"))
            id = R.id.resolution_17_9;
        else
            return true;
        menu.findItem(id).setChecked(true);
        return true;
    }

    /**
     * Stores the choice per channel name in the "VideoResolution" preferences, with null for
     * default, and then refits the surface. The refit does nothing while no video size is known.
     */
    private void setAspectRatio(String aspectRatioText) {
        if (currentChannel != null) {
            SharedPreferences.Editor editor = this.getSharedPreferences("VideoResolution", Context.MODE_PRIVATE).edit();
            editor.putString("resolution" + currentChannel.name, aspectRatioText);
            editor.apply();
        }
        parseAspectRatio(aspectRatioText);
        setVideoSize(videoWidth, videoHeight);

    }

    private void parseAspectRatio(String aspectRatioText) {
        // Splits "w:h" into a float ratio; for example, "16:10" gives 1.6. Null clears both fields
        // so the video's own ratio applies.
        aspectRatio = aspectRatioText == null ? null : Float.valueOf(aspectRatioText.split(":")[0]) / Float.valueOf(aspectRatioText.split(":")[1]);
        this.aspectRatioText = aspectRatioText;
    }


    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released on every pause, and no error retry runs until onResume starts it
        // again.
        stopped = true;
        releasePlayer();


    }


    /**
     * All remote handling happens on key release. Apart from BACK with the list open, which
     * returns true, every branch ends in super.onKeyUp.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("Key", "Key down, code " + event.getKeyCode());

        if (event.getKeyCode() == KeyEvent.KEYCODE_GUIDE) {
            // guide key is ignored
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            else
                mediaPlayer.play();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (listVisible)
                return super.onKeyUp(keyCode, event);
            // With the list hidden, right raises the music stream volume by one step and shows the
            // system volume UI.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i("VOLUME", "" + volume);
            volume++;
            audioManager
                    .setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volume,
                            AudioManager.FLAG_SHOW_UI);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
            // PAGE_UP moves the selection a page down the focused list, and PAGE_DOWN a page up,
            // and only while the list is open.
            if (listVisible) {
                if (focusPane == 0)
                    scrollChannelsDown();
                if (focusPane == 1)
                    scrollCategoriesDown();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
            if (listVisible) {
                if (focusPane == 0)
                    scrollChannelsUp();
                if (focusPane == 1)
                    scrollCategoriesUp();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (listVisible)
                return super.onKeyUp(keyCode, event);
            // With the list hidden, left lowers the music stream volume by one step.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i("VOLUME", "" + volume);
            volume--;
            audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    volume,
                    AudioManager.FLAG_SHOW_UI);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With the list hidden, DOWN zaps to the previous channel and UP to the next. With it
            // open, the keys only move the selection in whichever list holds focus, itself or in
            // a row.
            if (listVisible) {
                if (channelList.hasFocus())
                    nextChannel();
                if (categoryList.hasFocus())
                    nextCategory();


            } else
                previousChannel();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (listVisible) {
                if (channelList.hasFocus())
                    previousChannel();
                if (categoryList.hasFocus())
                    previousCategory();


            } else
                nextChannel();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With the list open and the channel list focused, the center key plays the
            // highlighted row. With the list hidden, it scrolls to the playing row, opens the list
            // and focuses that row after 400 ms.
            if (listVisible) {
                if (channelList.hasFocus()) {
                    previousIndex = currentIndex;
                    currentIndex = selectedIndex;
                    // Fails with an index error if selectedIndex is past the end of the list, for
                    // example after a category click loads an empty list.
                    playChannel(channels.get(selectedIndex));

                }

            } else {
                channelLayoutManager.scrollToPosition(currentIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusRow(channelLayoutManager, currentIndex);
                    }
                }, 400);
                toggleChannelList();
            }


        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open list and consumes the key. With the list closed, the key
            // goes to the default handling.
            if (listVisible) {
                toggleChannelList();
                return true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
            // Toggles the info bar. Any hide that showChannelInfo has already posted still runs.
            if (listVisible) return super.onKeyUp(keyCode, event);
            if (infoBar.getVisibility() == View.GONE)
                infoBar.setVisibility(View.VISIBLE);
            else
                infoBar.setVisibility(View.GONE);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEMICOLON) {
            // The semicolon key opens the recordings screen on top of playback.
            startActivity(new Intent(this, RecordingsActivity.class));
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
            // When no number is being typed, 0 swaps back to previousIndex instead, if the list
            // still holds it. A typed number therefore can never start with 0.
            if (pressHolder.getVisibility() != View.GONE)
                appendDigit(0);

            else if (previousIndex < channels.size()) {
                // Swaps the two positions. For example, with current 4 and previous 7, the key
                // plays 7 and leaves previous at 4, so pressing 0 again returns to 4.
                int index = currentIndex;
                currentIndex = previousIndex;
                previousIndex = index;
                playChannel(channels.get(currentIndex));
            }


        } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
            appendDigit(1);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
            appendDigit(2);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
            appendDigit(3);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
            appendDigit(4);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
            appendDigit(5);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
            appendDigit(6);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
            appendDigit(7);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
            appendDigit(8);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
            appendDigit(9);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Uses libVlc as the marker that a player exists, since both are created together in
     * playChannel. Playback is stopped and the views are detached before the player and the
     * library are released, and then the stored video size is zeroed.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.removeCallback(this);
        vlcVout.detachViews();
        mediaPlayer.release();
        libVlc.release();
        libVlc = null;
        videoWidth = 0;
        videoHeight = 0;


    }

    /**
     * Maps each ratio item to its string; the default item passes null so the video's own ratio is
     * used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.resolution_default:
                setAspectRatio(null);
                break;
            case R.id.resolution_3_2:
                setAspectRatio("3:2");
                break;
            case R.id.resolution_4_3:
                setAspectRatio("4:3");
                break;
            case R.id.resolution_5_4:
                setAspectRatio("5:4");
                break;
            case R.id.resolution_16_9:
                setAspectRatio("16:9");
                break;

            case R.id.resolution_17_9:
                setAspectRatio("17:9");
                break;
            case R.id.resolution_16_10:
                setAspectRatio("16:10");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }


    /**
     * Feeds the category side list from the shared categories field; the list stays empty when
     * categories is null.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {


        @Override
        public CategoryAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.categories_side_list_item, parent, false);
            CategoryViewHolder viewHolder = new CategoryViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Remembers the row position so that a click can record it as the selected category.
            holder.bind(categories.get(position),position);
        }

        @Override
        public int getItemCount() {
            if (categories == null)
                return 0;
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            public TextView nameText;
            public Category category;
            public int position = 0;
            public CategoryViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.txt_channel_name);
                LinearLayout root = (LinearLayout) itemView.findViewById(R.id.root);
                root.setOnClickListener(this);

            }

            public void bind(Category item,int pos) {
                position = pos;
                category = item;
                nameText.setText("" + item.name);
            }

            @Override
            public void onClick(View v) {

                // Replaces the channel list without changing playback. The stream keeps playing,
                // but reload, zapping and digit entry now index into the new list from position 0.
                channels = MyApplication.database.getChannelsByCategory(category.id);
                currentIndex = 0;
                selectedIndex = 0;

                channelAdapter.notifyDataSetChanged();
                categorySelection = position;
                // Also records the chosen category id application-wide.
                MyApplication.selectedCategoryId = category.id;
                categoryIndex = position;
            }
        }
    }

    /**
     * Feeds the channel side list from the shared channels field; the list stays empty when
     * channels is null.
     */
    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {


        @Override
        public ChannelAdapter.ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.channels_side_list_item, parent, false);
            ChannelViewHolder viewHolder = new ChannelViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            if (channels == null)
                return 0;
            return channels.size();
        }

        @Override
        public void onBindViewHolder(ChannelViewHolder holder, int position) {
            holder.bind(channels.get(position),position);

        }

        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            public TextView nameText;
            public TextView numberText;
            public ImageView favoriteIcon;
            public Channel channel;
            public int position = 0;

            public ChannelViewHolder(View itemView) {
                super(itemView);

                this.favoriteIcon = (ImageView) itemView.findViewById(R.id.img_favorite);

                nameText = (TextView) itemView.findViewById(R.id.txt_channel_name);
                numberText = (TextView) itemView.findViewById(R.id.txt_channel_num);
                LinearLayout root = (LinearLayout) itemView.findViewById(R.id.root);
                root.setOnClickListener(this);
                root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long-press favorites go through the FavoritesStore, whereas the favorite
                        // button writes through MyApplication.database. The icon is toggled directly,
                        // without rebinding the row.
                        if (favorites.isFavorite(channel.url)) {
                            DialogHelper.showConfirmDialog(VideoActivity.this, "Delete From Favorites",
                                    "Delete this channel from favorites?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            favorites.removeFavorite(channel.url);
                                            favoriteIcon.setVisibility(View.GONE);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        } else {

                            DialogHelper.showConfirmDialog(VideoActivity.this, "Add To Favorites",
                                    "Add this channel to favorites?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            favorites.addFavorite(channel.url);
                                            favoriteIcon.setVisibility(View.VISIBLE);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                        return true;
                    }
                });


            }

            /**
             * Numbers rows from 1, matching the numbers typed with the digit keys. The favorite
             * icon reflects the FavoritesStore entry for the channel's url.
             */
            public void bind(Channel item,int pos) {
                position = pos;
                channel = item;
                nameText.setText("" + item.name);
                numberText.setText("" + (pos + 1));
                if (favorites.isFavorite(item.url))
                    favoriteIcon.setVisibility(View.VISIBLE);
                else
                    favoriteIcon.setVisibility(View.GONE);
            }

            /**
             * Tapping a row plays it and moves both the playing position and the highlight to it,
             * keeping the old position for the 0 key.
             */
            @Override
            public void onClick(View v) {
                previousIndex = currentIndex;
                currentIndex = position;
                selectedIndex = position;
                Log.i("------------1", "" + currentIndex);
                playChannel(channel);
            }
        }
    }


    ActivityState playbackState = new ActivityState();
    private boolean ended = false;


    /**
     * Translates VLC player events into UI changes. Buffering shows the progress bar, and Playing,
     * Paused, Stopped and TimeChanged hide it. End of stream closes the screen, and an error
     * schedules a single replay.
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference<VideoActivity> mOwner;

        public PlayerEventListener(VideoActivity owner) {
            // Holds the activity weakly; activity is only used to finish the screen at end of
            // stream.
            mOwner = new WeakReference<VideoActivity>(owner);
        }

        @Override
        public void onEvent(VLCEvent event) {
            handleEvent((MediaPlayer.Event) event);
        }

        public void handleEvent(MediaPlayer.Event event) {
            VideoActivity activity = mOwner.get();

            switch (event.type) {


                case MediaPlayer.Event.EndReached:
                    // When a stream ends, the activity finishes instead of advancing to another
                    // channel.
                    Log.d("VideoActivity", "MediaPlayerEndReached");
                    activity.finish();
                    break;

                case MediaPlayer.Event.Playing:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Paused:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Stopped:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.TimeChanged:
                    // Time advancing shows the stream is actually playing, so the failure streak
                    // starts over.
                    retryCount = 0;
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Buffering:
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case MediaPlayer.Event.EncounteredError:
                    try {
                        // The retry is skipped while stopped is true, also when the screen pauses
                        // before it runs.
                        if(!stopped)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // stopped is checked again at run time because the activity can
                                // pause during the five-second wait.
                                if (!stopped)
                                    playChannel(currentChannel);
                            }
                        }, 5000);
                    } catch (Exception ex) {

                    }
                    break;

            }
        }
    }

    /**
     * True from onPause until the next onResume; it blocks error retries in that window.
     */
    boolean stopped = false;
    boolean paused = false;

}
