/*
 * Plays a lesson's video on a SurfaceView with two subtitle lines, a position and duration
 * readout, a seek bar and playback buttons, all driven through one PlayerController built in
 * onCreate from the "lessonId" extra. Player preparation is requested from onResume once storage
 * read permission is present, from onPermissionsGranted, and from surfaceCreated. Each caller
 * first sets the controller's pendingPrepare flag or surfaceHolder, and prepareIfReady decides
 * whether to proceed. The controller reports back through the PlayerCallback methods, which update
 * the titles, the times, the seek bar and the play/pause icon. onPause stops playback and stores
 * the position in the lessons table, and surfaceDestroyed releases the MediaPlayer.
 */
package lanneren.learnbysubtitles.activities;

import android.support.v4.app.FragmentManager;
import app.ui.util.AppHelper;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.fullscreen.FullscreenActivity;
import app.lesson.adapters.bookmarks.BookmarkListAdapter;
import app.selector.playback.PlaybackSelector;
import app.selector.playback.VideoSeekSelector;
import app.selector.timestamp.VideoTimestampSelector;
import app.selector.subtitles.BasicSubtitleSelector;
import app.player2.PlayerCallback;
import app.player2.PlayerController;
import app.player.PlaybackController;
import app.ui.TutorialFragment;
import app.ui.bookmarks.BookmarksFragment;
import app.ui.bookmarks.NewBookmarkFragment;
import app.ui.subtitles.ChangeVideoPositionFragment;
import app.ui.subtitles.SubtitlesSelectionFragment;

import app.resources.StringRes;

import pub.devrel.easypermissions.PermissionCallbacks;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.helper.PermissionHelper;

import lanneren.learnbysubtitles.R;
import lanneren.learnbysubtitles.logic.LBSApplication;
import lanneren.learnbysubtitles.providers.LearnBySubtitlesProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Video activity
 */
public class VideoActivity extends FullscreenActivity implements PlayerCallback, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, PermissionCallbacks {
    /**
     * Shared by every listener here; its mediaPlayer, playbackState, surfaceHolder and
     * pendingPrepare members are read and written directly by this activity.
     */
    public PlayerController controller;

    public TextView positionView;
    public TextView durationView;

    public TextView learningTitleView;
    public TextView knownTitleView;

    public ImageButton playStopButton;

    /**
     * Used in UTC so a millisecond offset prints as elapsed time, e.g. 3723000 ms gives 01:02:03;
     * HH wraps after 24 hours.
     */
    public SimpleDateFormat timeFormat;

    /**
     * Assigned in onCreate after initViews, and shown or hidden by setControlsVisible while the
     * seek bar is dragged.
     */
    public View controlsPanel;

    /**
     * updateProgress writes a 0 to 1000 scale, and onProgressChanged maps it back through getMax.
     */
    public SeekBar seekBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().hide();

        // -1 when the extra is absent; the value is handed to the controller unchanged.
        long lessonId = getIntent().getLongExtra("lessonId", -1);

        controller = new PlayerController(this, lessonId);

        initViews();

        SurfaceView contentView = findViewById(R.id.svMain);
        contentView.getHolder().addCallback(this);
        // This surface type was needed for MediaPlayer output on old Android versions and is
        // ignored on later ones.
        contentView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // toggleUi is inherited, so tapping the video shows or hides the fullscreen chrome.
        contentView.setOnClickListener(v -> toggleUi());

        controlsPanel = findViewById(R.id.panelControls);

        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // register the back stack listener in the fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentManager.OnBackStackChangedListener backStackListener = this::onBackStackChanged;
        fragmentManager.addOnBackStackChangedListener(backStackListener);

        // show the video screen tutorial if it was not shown yet
        LBSApplication app = (LBSApplication) getApplication();

        // Only the exact string "true" counts as already shown; a missing or other value shows the
        // tutorial, whose key is passed along with its layout.
        if (!"true".equals(app.getStore().getParam("videoScreenWasShown"))) {
            TutorialFragment.showTutorial(getSupportFragmentManager(), R.layout.tutorial_video, "videoScreenWasShown");
        }
    }

    /**
     * Binds the controls and applies display settings from the default SharedPreferences, where -1
     * means the setting is absent and the layout's own look is kept.
     */
    public void initViews() {
        playStopButton = (ImageButton) findViewById(R.id.btPlayStop);
        // Every control button gets the same touchListener, which is not declared here.
        playStopButton.setOnTouchListener(touchListener);

        playStopButton.setOnClickListener(v -> {
            PlaybackController state = controller.playbackState;

            // Only PLAYED and STOPPED react; in any other state, such as NOT_READY, a click does
            // nothing.
            if (state.state == PlaybackController.PlaybackState.PLAYED) {
                controller.pause();
            }
            else if (state.state == PlaybackController.PlaybackState.STOPPED) {
                state.play();
                // restartUpdates follows each position or state change here, on the step buttons
                // and in the seek handler.
                controller.restartUpdates();
            }
        });

        // Starts as a play icon; onPlaybackStarted and onPlaybackPaused switch it from then on.
        playStopButton.setImageResource(android.R.drawable.ic_media_play);
        playStopButton.setContentDescription(getString(R.string.btPlay));

        learningTitleView = findViewById(R.id.subtitleLearningLanguage);
        learningTitleView.setOnLongClickListener(this::showSubtitleSelector);
        learningTitleView.setText("");

        knownTitleView = findViewById(R.id.subtitleKnownLanguage);
        knownTitleView.setText("");
        knownTitleView.setOnLongClickListener(this::showSubtitleSelector);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        int size = settings.getInt("video_mode_font_size", -1);
        // Only a positive size is applied, so 0 or the -1 default keeps the layout's size.
        if (size > 0) {
            learningTitleView.setTextSize(size);
            knownTitleView.setTextSize(size);
        }

        int color = settings.getInt("video_mode_learning_lang_color", -1);
        if (color != -1) {
            learningTitleView.setTextColor(color);
        }

        color = settings.getInt("video_mode_known_lang_color", -1);
        if (color != -1) {
            knownTitleView.setTextColor(color);
        }

        color = settings.getInt("video_mode_control_panel_background", -1);
        if (color != -1) {
            View controlPanelView = findViewById(R.id.fullscreen_content_controls);
            controlPanelView.setBackgroundColor(color);
        }

        positionView = findViewById(R.id.lblCurrentPosition);
        positionView.setText("");
        positionView.setOnLongClickListener(this::showGotoPositionDialog);

        durationView = findViewById(R.id.lblDuration);
        durationView.setText("");
        durationView.setOnLongClickListener(this::showGotoPositionDialog);

        color = settings.getInt("video_mode_position_color", -1);
        if (color != -1) {
            positionView.setTextColor(color);

            // The "of" label between position and duration takes the same color, so the readout
            // stays uniform.
            TextView of = (TextView)findViewById(R.id.lblPositionInfoOf);
            of.setTextColor(color);

            durationView.setTextColor(color);
        }

        seekBar = findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnTouchListener(touchListener);

        ImageButton btPrev = (ImageButton) findViewById(R.id.btPrev);
        btPrev.setOnTouchListener(touchListener);
        btPrev.setOnClickListener(view -> {
            // Stepping is delegated to the playback state, and its meaning is defined there.
            controller.playbackState.stepBack();
            controller.restartUpdates();
        });

        ImageButton btNext = (ImageButton) findViewById(R.id.btNext);
        btNext.setOnTouchListener(touchListener);
        btNext.setOnClickListener(view -> {
            controller.playbackState.stepForward();
            controller.restartUpdates();
        });

        ImageButton btBookmarkCurrent = (ImageButton) findViewById(R.id.btBookmarkCurrent);
        btBookmarkCurrent.setOnClickListener(this::bookmarkCurrent);
        btBookmarkCurrent.setOnTouchListener(touchListener);

        ImageButton btShowBookmarkList = (ImageButton) findViewById(R.id.btShowBookmarkList);
        btShowBookmarkList.setOnClickListener(this::showBookmarks);
        btShowBookmarkList.setOnTouchListener(touchListener);
    }

    @Override
    public void onPause() {
        // Cleared before stopping, so prepareIfReady, for example from a later surfaceCreated,
        // sees no pending request until onResume or onPermissionsGranted sets it again.
        controller.pendingPrepare = false;
        controller.playbackState.stop();

        if (controller.isPrepared()) {
            controller.mediaPlayer.pause();
        }

        // remember the playback position of the lesson
        if (controller.isPrepared()) {
            // Read before super.onPause, in milliseconds, and written to the currentVideoPos
            // column of the lesson row whose _id is the lesson id.
            int currentPosition = controller.mediaPlayer.getCurrentPosition();
            AppHelper.updateIntColumn(controller.view.getActivity(), LearnBySubtitlesProvider.LESSONS_URI, "_id", controller.playbackState.getLessonId(), "currentVideoPos", currentPosition);
        }

        super.onPause();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The control panel is hidden and playback paused for the whole drag.
        setControlsVisible(false);

        controller.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setControlsVisible(true);

        // Only the update schedule resumes after a drag; playback stays paused until the play
        // button is pressed.
        controller.scheduleUpdate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from updateProgress arrive with fromUser false, so they
        // never seek and no feedback loop forms.
        if (fromUser) {
            int max = seekBar.getMax();
            if (controller.isPrepared()) {
                MediaPlayer player = controller.mediaPlayer;
                // Maps progress to milliseconds, e.g. max 1000, duration 120000 and progress 250
                // give 120.0 * 250 = 30000.
                player.seekTo((int) ((float) player.getDuration() / max * progress));
                controller.restartUpdates();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // Any denial closes the activity, because playback cannot start without the permission.
        finish();
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        controller.pendingPrepare = true;
        controller.prepareIfReady();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preparation starts here only when the first branch is taken; the request branch, with
        // request code 1, leaves the controller inactive until onPermissionsGranted is called.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};

        if (AppHelper.hasPermissions(this, perms)) {
            controller.pendingPrepare = true;
            controller.prepareIfReady();
        }
        else {
            // Otherwise the EasyPermissions helper asks for the permission, using a rationale, ok
            // and cancel labels, and -1 for the theme argument.
            PermissionHelper helper = PermissionHelper.newInstance(this);
            String rationale = helper.getContext().getString(StringRes.rationale_ask);
            String positiveButton = helper.getContext().getString(android.R.string.ok);
            String negativeButton = helper.getContext().getString(android.R.string.cancel);
            AppHelper.handlePermissionRequest(new PermissionRequest(helper, perms, 1, rationale, positiveButton, negativeButton, -1));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Preparation is requested from here, onResume and onPermissionsGranted; each caller sets its own
        // precondition (surface or active flag) first.
        controller.surfaceHolder = surfaceHolder;
        controller.prepareIfReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        controller.surfaceHolder = null;
        // Marked NOT_READY first, so callers checking the state stop driving playback before the
        // player goes away.
        controller.playbackState.setState(PlaybackController.PlaybackState.NOT_READY);

        if (controller.mediaPlayer != null) {
            controller.mediaPlayer.release();
        }
        // Set to null after release so the released player is never reused; a new one must be
        // prepared once a surface exists again.
        controller.mediaPlayer = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are forwarded with this activity as receiver, which is how onPermissionsDenied or
        // onPermissionsGranted gets called.
        AppHelper.dispatchPermissionsResult(requestCode, permissions, grantResults, new Object[]{this});
    }

    /**
     * Any fragment push or pop, such as the bookmark or subtitle screens, hides the fullscreen UI.
     */
    public void onBackStackChanged() {
        hideUi();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // 0 x 0 means no picture or a size not known yet; the surface keeps its size.
        if (width == 0 || height == 0) {
            return;
        }
        SurfaceView surface = findViewById(R.id.svMain);

        // Starts from the full display size and shrinks one side to keep the video's aspect ratio.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams lp = surface.getLayoutParams();

        // fit the video into the screen keeping its proportions
        int scaledHeight = (int) ((float) height / (float) width * screenWidth);
        // For 640x480 on a 1920x1080 screen, scaledHeight is 1440, which exceeds 1080, so the
        // width becomes 1440 and the height stays 1080. For 1280x720, scaledHeight is 1080, so the
        // full width is used.
        if (scaledHeight > screenHeight) {
            screenWidth = (int) ((float) width / (float) height * screenHeight);
        } else {
            screenHeight = scaledHeight;
        }

        lp.width = screenWidth;
        lp.height = screenHeight;

        surface.setLayoutParams(lp);
    }

    public void setControlsVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift during
        // a drag.
        this.controlsPanel.setVisibility(visible ? View.VISIBLE: View.INVISIBLE);
    }

    @Override
    public void updateProgress(long duration, long position) {
        if (seekBar != null) {
            // A zero or unknown duration is skipped, which avoids dividing by zero.
            if (duration > 0) {
                // The long multiplication prevents int overflow on long videos, e.g. position
                // 50000 of duration 200000 gives 250.
                seekBar.setProgress((int) (1000L * position / duration));
            }
        }
    }

    @Override
    public void showKnownTitle(String title) {
        try {
            // Cue text is parsed as HTML so markup tags render as styling; any failure is reported
            // through showInternalError instead of escaping the callback.
            Spanned spannedText = Html.fromHtml(title);
            knownTitleView.setText(spannedText);
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.showKnownTitle: " + e.toString());
        }
    }

    @Override
    public void showLearningTitle(String title) {
        try {
            Spanned spannedText = Html.fromHtml(title);
            learningTitleView.setText(spannedText);
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.showLearningTitle: " + e.toString());
        }
    }

    @Override
    public void updateCurrentTextInfo(long currentPos) {
        try {
            // Positions are formatted with timeFormat, so the readout has the HH:mm:ss form of the
            // duration label.
            String currentTime = formatTime(currentPos);
            positionView.setText(currentTime);
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.updateCurrentTextInfo: " + e.toString());
        }
    }

    @Override
    public void updateDuration(long duration) {
        try {
            String totalDuration = formatTime(duration);
            durationView.setText(totalDuration);
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.updateDuration: " + e.toString());
        }
    }

    /**
     * Shared by the position and duration readouts, and relies on the UTC timeFormat set in
     * onCreate.
     */
    public String formatTime(long millis) {
        return timeFormat.format(new Date(millis));
    }

    /**
     * Like the other dialog openers, it acts only on a prepared player, pauses first, and swaps in
     * a fragment under its own tag.
     */
    public void bookmarkCurrent(View view) {
        try {
            if (controller.isPrepared()) {
                controller.pause();

                PlaybackController state = controller.playbackState;
                // Captures the current learning cue text and time; an exception from a null cue is
                // caught below and reported.
                NewBookmarkFragment fragment = NewBookmarkFragment.newInstance(state.getLessonId(), "V", state.getLearningCue().text, state.getCurrentTime());

                AppHelper.replaceFragment(this, fragment, "bookmarkCurrent");
            }
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.bookmarkCurrent: " + e.toString());
        }
    }

    public void showBookmarks(View view) {
        try {
            if (controller.isPrepared()) {
                controller.pause();

                PlaybackController state = controller.playbackState;

                // The selector and fragment reference each other, and the list adapter is built on
                // the same selector, so list actions go through it.
                PlaybackSelector lesson = new VideoSeekSelector(state.getLessonId());
                BookmarksFragment fragment = new BookmarksFragment();
                lesson.player = fragment;
                fragment.playback = lesson;

                fragment.bookmarksAdapter = new BookmarkListAdapter(lesson);

                AppHelper.replaceFragment(this, fragment, "bookmarkList");
            }
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.showBookmarks: " + e.toString());
        }
    }

    public boolean showSubtitleSelector(View view) {
        try {
            if (controller.isPrepared()) {
                controller.pause();

                PlaybackController state = controller.playbackState;
                // The lesson id is passed as a string, together with both languages and their
                // current cues.
                BasicSubtitleSelector lesson = new BasicSubtitleSelector(this, state.getLessonId() + "", state.getLearningLang(), state.getLearningCue(), state.getKnownLang(), state.getKnownCue());
                SubtitlesSelectionFragment selectorFragment = new SubtitlesSelectionFragment();
                selectorFragment.selector = lesson;
                AppHelper.replaceFragment(this, selectorFragment, "selectSubtitles");
            }
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.selectSubtitle: " + e.toString());
        }
        // Returns true so the long click counts as consumed, even when the player was not prepared
        // and nothing opened.
        return true;
    }

    public boolean showGotoPositionDialog(View view) {
        try {
            if (controller.isPrepared()) {
                controller.pause();

                // Seeded with the current time and total duration, so the dialog starts from the
                // present position.
                VideoTimestampSelector lesson = new VideoTimestampSelector(this, controller.playbackState.getCurrentTime(), controller.playbackState.getDuration());

                ChangeVideoPositionFragment fragment = new ChangeVideoPositionFragment();
                fragment.playback = lesson;

                AppHelper.replaceFragment(this, fragment, "gotoPosition");
            }
        }
        catch (Throwable e) {
            AppHelper.showInternalError(this, "VideoActivity.showGotoPositionDialog: " + e.toString());
        }

        return true;
    }

    @Override
    public void onPlaybackStarted() {
        // The icon and content description change together so accessibility services announce the
        // action that is now available.
        playStopButton.setImageResource(android.R.drawable.ic_media_pause);
        playStopButton.setContentDescription(getString(R.string.btPause));
    }

    @Override
    public void onPlaybackPaused() {
        playStopButton.setImageResource(android.R.drawable.ic_media_play);
        playStopButton.setContentDescription(getString(R.string.btPlay));
    }

    /**
     * Gives external code access to the controller that this activity owns.
     */
    public PlayerController getController() {
        return controller;
    }

    /**
     * Satisfies PlayerCallback by returning the activity itself; onPause also reaches the activity
     * through the controller's view.
     */
    @Override
    public Activity getActivity()
    {
        return this;
    }
}
