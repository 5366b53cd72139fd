/*
 * Runs a timed tap-in-order game: three buttons show numbers from three separate ranges, and the
 * player must tap them from smallest to largest before a countdown bar drains. Each tap goes
 * through buttonClick, which checks the button's Number tag against a running click count. A wrong
 * tap, or the timer reaching zero, opens the finish dialog; every third correct tap scores a point
 * and deals new numbers. A background ThreadProgress thread counts progressValue down and posts
 * each value to the UI thread. Dialogs for the menu, restart and game over chain into one another,
 * and ads and analytics hook into the activity lifecycle.
 */
package com.belvaro.quicksort;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds all game state in fields shared by the click listeners, the delayed Handler runnables, the
 * dialogs and the countdown thread.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdListener {

	/**
	 * Countdown value in percent, from 100 down to 0. It is written by both the UI thread and
	 * ThreadProgress.
	 */
	private int progressValue = 0;// progress percent
	private ProgressBar progressBar;
	private Button firstNumberbutton;
	private Button secondNumberButton;
	private Button thirdNumberButton;
	private Button scoreTextView;
	/**
	 * Most recently started countdown thread; stopProgressBar interrupts it before a new one is
	 * started.
	 */
	private ThreadProgress mThreadProgress;
	/**
	 * ThreadProgress keeps looping only while GameState differs from GAME_STOP, so setting this
	 * value ends the countdown without an interrupt.
	 */
	private int GAME_STOP = 1;
	private int GAME_START = 2;
	/**
	 * Starts at 0, which matches neither constant, so a countdown could run before startGame sets
	 * a state.
	 */
	private int GameState = 0;
	private int currentScore;
	/**
	 * 0 means the current round has not started. The first tap raises it and starts the timer, and
	 * the menu and restart flows set it back to 0.
	 */
	private int firstPlay = 0;
	/**
	 * Read by onBackPressed: when true, Back leaves the activity; otherwise Back returns to the
	 * menu.
	 */
	private boolean isMainMenuShow;
	/**
	 * While true, the number buttons ignore taps, so nothing is scored behind the game-over
	 * dialog.
	 */
	private boolean isShowFinishDialog;
	private InterstitialAd interstitial;
	/**
	 * Counts showInterstitial calls; only every fifth call can show an ad without being forced.
	 */
	private int intersitialCount = 0;
	/**
	 * One tap lock per number button, cleared 300 ms after that button accepts a tap.
	 */
	private boolean abuse1, abuse2, abuse3;

	/**
	 * Correct taps in the current deal, reset to 0 by prepareButtons; tap n must hit the button
	 * whose tag index is n.
	 */
	int buttonClickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);

		// The shared AudioManager needs the activity before any of its media players are started
		// below.
		AudioManager.getInstance().setActivity(this);
		abuse1=true;
		abuse2=true;
		abuse3=true;

		// Loaded here so an interstitial can be ready by the first game over or tap on More.
		loadAdmobInterstitial();

		firstNumberbutton = (Button) findViewById(R.id.button1);
		firstNumberbutton.setVisibility(View.INVISIBLE);
		firstNumberbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Rejects a second tap on the same button within 300 ms, and any tap while the
				// finish dialog is up.
				if(abuse1 && !isShowFinishDialog){
					abuse1=false;
					buttonClick(v);
					// Clears the lock on the UI thread after 300 ms, so the button can be tapped
					// again.
					Handler serialHandler = new Handler();
					serialHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							abuse1=true;
						}
					}, 300);
				}				
			}
		});

		secondNumberButton = (Button) findViewById(R.id.button2);
		secondNumberButton.setVisibility(View.INVISIBLE);
		secondNumberButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(abuse2 && !isShowFinishDialog){
					abuse2=false;
					buttonClick(v);
					Handler serialHandler = new Handler();
					serialHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							abuse2=true;
						}
					}, 300);
				}	
			}
		});

		thirdNumberButton = (Button) findViewById(R.id.button3);
		thirdNumberButton.setVisibility(View.INVISIBLE);
		thirdNumberButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(abuse3 && !isShowFinishDialog){
					abuse3=false;
					buttonClick(v);
					Handler serialHandler = new Handler();
					serialHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							abuse3=true;
						}
					}, 300);
				}
			}
		});

		// find progressBar
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		scoreTextView = (Button) findViewById(R.id.scoreTextView);
		// The menu dialog opens on launch, and the buttons stay invisible until Play runs
		// startNewGameAnim.
		showMainDialog();
		addBanner();

		// animation main words
		TextView sort = (TextView) findViewById(R.id.sort);
		Animation anim = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.shaking);
		sort.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Deals fresh numbers and slides the three buttons up from the lower half of the screen one
	 * after another, then zooms in the score row.
	 */
	private void startNewGameAnim() {
		
		AudioManager.getInstance().winSoundMediaPlayer.start();

		firstNumberbutton.setVisibility(View.INVISIBLE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Start offset in pixels: half the screen height. For example, 1920 px gives 960, and the
		// bounce is then 960/12 = 80 px.
		final int height = displaymetrics.heightPixels / 2;

		Handler serialHandler = new Handler();
		serialHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				firstNumberbutton.setVisibility(View.VISIBLE);
				// Moves from the offset up to rest, overshoots down by one twelfth, then settles
				// back, all in 400 ms.
				ObjectAnimator
						.ofFloat(firstNumberbutton, "translationY", height, 0,
								height / 12, 0).setDuration(400).start();
			}
		}, 200);

		secondNumberButton.setVisibility(View.INVISIBLE);
		Handler serialHandler1 = new Handler();
		serialHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				secondNumberButton.setVisibility(View.VISIBLE);
				ObjectAnimator
						.ofFloat(secondNumberButton, "translationY", height, 0,
								height / 12, 0).setDuration(400).start();
			}
		}, 300);

		thirdNumberButton.setVisibility(View.INVISIBLE);
		Handler serialHandler2 = new Handler();
		serialHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				thirdNumberButton.setVisibility(View.VISIBLE);
				ObjectAnimator
						.ofFloat(thirdNumberButton, "translationY", height, 0,
								height / 12, 0).setDuration(400).start();
			}
		}, 400);

		// Runs at 400 ms, the same delay as the third button, so the score row appears with the
		// last button.
		Handler serialHandler3 = new Handler();
		serialHandler3.postDelayed(new Runnable() {
			@Override
			public void run() {
				final LinearLayout scoreLin = (LinearLayout) MainActivity.this
						.findViewById(R.id.scoreLin);
				scoreLin.setVisibility(View.INVISIBLE);
				Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.zoomout);
				scoreLin.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						scoreLin.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}, 400);

		// Runs at once, so the tags and labels are set before the delayed runnables make the
		// buttons visible.
		prepareButtons();

	}

	/**
	 * Handles one accepted tap: it starts the timer on the first tap, hides the button, checks the
	 * order and scores a full deal.
	 */
	private void buttonClick(final View v) {
		// firstPlay becomes 1 before startGame, so startGame takes its start branch and raises it
		// to 2.
		if (firstPlay == 0) {
			firstPlay++;
			startGame();
		}

		AudioManager.getInstance().winSoundMediaPlayer.start();

		Animation anim = AnimationUtils
				.loadAnimation(MainActivity.this, R.anim.zoomin);
		v.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the button only when the zoom animation ends, so the tapped number stays
				// on screen until then.
				v.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		buttonClickCount++;

		// The tag holds the Number set by prepareButtons; its index gives the button's rank among
		// the three.
		Number number = (Number) v.getTag();

		// Example: with labels 45, -3 and 72, tapping 45 first makes the count 1 but index 2, so
		// the round ends. The finish dialog reads currentScore before resetGame sets it to 0.
		if (buttonClickCount == number.index) {
			// do nothing
		} else {
			// wrong
			showFinishDialog();
			stopProgressBar();
			resetGame();
		}

		// After three correct taps the count is 3, so the score rises and prepareButtons deals
		// again and sets the count back to 0.
		if (buttonClickCount % 3 == 0) {
			currentScore++;
			scoreTextView.setText("" + currentScore);
			chageButtonNumbers();
		}
	}

	/**
	 * When firstPlay is 0, this stops the game and resets the bar and score; otherwise it marks
	 * the game started and restarts the countdown from 100.
	 */
	public void startGame() {
		if (firstPlay == 0) {
			GameState = GAME_STOP;
			resetGame();
		} else {
			GameState = GAME_START;
			firstPlay++;
			stopProgressBar();
			startProgressBar();
		}
	}

	/**
	 * Restarts the countdown and deals new numbers at once, then replays the zoom-in on each
	 * button.
	 */
	public void chageButtonNumbers() {
		stopProgressBar();
		startProgressBar();

		prepareButtons();

		// The delays are 0, 150 and 150 ms, so the second and third buttons zoom in together.
		Handler serialHandler = new Handler();
		serialHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				firstNumberbutton.setVisibility(View.INVISIBLE);
				final Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.zoomout);
				firstNumberbutton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						firstNumberbutton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}, 0);

		Handler serialHandler1 = new Handler();
		serialHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				secondNumberButton.setVisibility(View.INVISIBLE);
				final Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.zoomout);
				secondNumberButton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						secondNumberButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}, 150);

		Handler serialHandler2 = new Handler();
		serialHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				thirdNumberButton.setVisibility(View.INVISIBLE);
				final Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.zoomout);
				thirdNumberButton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						thirdNumberButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}, 150);
	}

	/**
	 * Sets the tap count back to 0 and gives each button a Number from a fresh shuffled list, as
	 * both its tag and its label.
	 */
	public void prepareButtons() {
		buttonClickCount = 0;
		List<Number> list = generateNumberAndShuffle();

		firstNumberbutton.setTag(list.get(0));
		secondNumberButton.setTag(list.get(1));
		thirdNumberButton.setTag(list.get(2));

		firstNumberbutton.setText("" + list.get(0).value);
		secondNumberButton.setText("" + list.get(1).value);
		thirdNumberButton.setText("" + list.get(2).value);
	}

	/**
	 * The ranges never overlap, so the index order is always the ascending order of the values,
	 * and there are never ties.
	 */
	public List<Number> generateNumberAndShuffle() {
		Number number1 = new Number();
		// nextInt(40) - 20 gives -20 to 19, the smallest range, so this value is always first.
		int rndNumber = new java.util.Random().nextInt(40);
		rndNumber = rndNumber - 20;
		number1.value = rndNumber;
		number1.index = 1;

		Number number2 = new Number();
		// nextInt(20) + 30 gives 30 to 49, above every first value.
		rndNumber = new java.util.Random().nextInt(20);
		rndNumber = rndNumber + 30;
		number2.value = rndNumber;
		number2.index = 2;

		Number number3 = new Number();
		// nextInt(50) + 50 gives 50 to 99, above every second value.
		rndNumber = new java.util.Random().nextInt(50);
		rndNumber = rndNumber + 50;
		number3.value = rndNumber;
		number3.index = 3;

		List<Number> list = new ArrayList<Number>();
		list.add(number1);
		list.add(number2);
		list.add(number3);

		// Shuffling changes only which button gets which Number; each index stays with its value.
		Collections.shuffle(list);

		return list;
	}

	/**
	 * Fills the bar to 100 and sets the score back to 0. It does not start the countdown thread.
	 */
	public void resetGame() {
		progressBar.setProgress(100);
		currentScore = 0;
		scoreTextView.setText("" + currentScore);
	}

	/**
	 * Builds and shows the full-screen menu with the stored best score, Play, More and the icon
	 * buttons, then resets the game 400 ms later.
	 */
	public void showMainDialog() {
		final LinearLayout scoreLin = (LinearLayout) findViewById(R.id.scoreLin);
		scoreLin.setVisibility(View.INVISIBLE);
		isMainMenuShow = true;
		final Dialog mDialog = new Dialog(MainActivity.this,
				R.style.Transparent2) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		// Must come before setContentView, because window features can't be requested after the
		// content is set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.6f;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_main);

		// find best score
		final SharedPreferences prefs = getSharedPreferences("bester", MODE_PRIVATE);
		// Stored under "bester"/"best", the same key showFinishDialog writes; it is 0 before the
		// first game.
		int best = prefs.getInt("best", 0);
		Button bestScorebButton = (Button) mDialog.findViewById(R.id.scoreButton);
		bestScorebButton.setText(best+"");

		AutoStateButton playButton = (AutoStateButton) mDialog.findViewById(R.id.playButton);
		playButton.setVisibility(View.INVISIBLE);
		// Play stays locked out until animateMainButtons makes it visible 300 ms later.
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.getInstance().clickSoundMediaPlayer.start();
				mDialog.dismiss();
				startNewGameAnim();
				// isMainMenuShow stays true for 50 ms after dismissal, so a Back press in that
				// window still leaves the app.
				Handler serialHandler = new Handler();
				serialHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isMainMenuShow = false;
						mDialog.dismiss();
					}
				}, 50);

			}
		});

		AutoStateButton googlePlusButton = (AutoStateButton) mDialog.findViewById(R.id.googlePlusButton);
		googlePlusButton.setVisibility(View.INVISIBLE);
		googlePlusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.getInstance().clickSoundMediaPlayer.start();		
			}
		});

		AutoStateButton moreButton = (AutoStateButton) mDialog.findViewById(R.id.moreButton);
		moreButton.setVisibility(View.INVISIBLE);
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.getInstance().clickSoundMediaPlayer.start();
				showInterstitial(true);
			}
		});

		// Hides the four dialog buttons, then zooms them in together after 300 ms.
		animateMainButtons(mDialog);

		// find the adContainer LinearLayout
		LinearLayout adContainer = (LinearLayout) mDialog.findViewById(R.id.linear);
		AdView adView = new AdView(this, AdSize.SMART_BANNER,
				"YOUR_BANNER_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest();
		// initiate load ad request
		adView.loadAd(adRequest);
		// add the adView to the LinearLayout
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adContainer.addView(adView, params);

		mDialog.setCancelable(true);
		// Showing a dialog for a finishing activity would fail, so the show is skipped in that
		// case.
		if (!MainActivity.this.isFinishing()) {
			mDialog.show();
		}
		// Sets firstPlay to 0 and calls startGame, which stops any countdown and clears the score
		// behind the menu.
		Handler serialHandler = new Handler();
		serialHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				firstPlay = 0;
				startGame();
			}
		}, 400);

		// Returns true for every key, so the dialog consumes all keys; Back is sent to the
		// activity, which closes the app while the menu flag is set.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					onBackPressed();
				}
				return true;
			}
		});
	}

	/**
	 * All four buttons share one runnable, so they appear at the same moment, 300 ms after the
	 * dialog is built.
	 */
	private void animateMainButtons(Dialog mDialog) {

		final AutoStateButton playButton = (AutoStateButton) mDialog
				.findViewById(R.id.playButton);
		playButton.setVisibility(View.INVISIBLE);
		final AutoStateButton googlePlusButton = (AutoStateButton) mDialog
				.findViewById(R.id.googlePlusButton);
		googlePlusButton.setVisibility(View.INVISIBLE);
		final AutoStateButton moreButton = (AutoStateButton) mDialog
				.findViewById(R.id.moreButton);
		moreButton.setVisibility(View.INVISIBLE);
		final AutoStateButton scoreButton = (AutoStateButton) mDialog
				.findViewById(R.id.scoreButton);
		scoreButton.setVisibility(View.INVISIBLE);

		Handler serialHandler = new Handler();
		serialHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				playButton.setVisibility(View.INVISIBLE);
				Animation anim = AnimationUtils.loadAnimation(
						MainActivity.this, R.anim.zoomout);
				playButton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						playButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				scoreButton.setVisibility(View.INVISIBLE);
				anim = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.zoomout);
				scoreButton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						scoreButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				googlePlusButton.setVisibility(View.INVISIBLE);
				anim = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.zoomout);
				googlePlusButton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						googlePlusButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				moreButton.setVisibility(View.INVISIBLE);
				anim = AnimationUtils.loadAnimation(MainActivity.this,
						R.anim.zoomout);
				moreButton.startAnimation(anim);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						moreButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}, 300);

	}

	/**
	 * Shows the refresh dialog between games: the game resets at 400 ms, and at 800 ms the new
	 * buttons animate in and the dialog closes.
	 */
	public void refrehDialog() {
		Handler serialHandler = new Handler();
		serialHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AudioManager.getInstance().refreshSoundMediaPlayer.start();
			}
		}, 350);

		final Dialog mDialog = new Dialog(MainActivity.this,
				R.style.Transparent2) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.6f;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_refresh);

		mDialog.setCancelable(true);
		if (!MainActivity.this.isFinishing()) {
			mDialog.show();
		}

		// At 800 ms, after the reset at 400 ms has run, so the new deal is not cleared.
		Handler serialHandler1 = new Handler();
		serialHandler1.postDelayed(new Runnable() {
			@Override
			public void run() {
				startNewGameAnim();
				mDialog.dismiss();
			}
		}, 800);

		// Sets firstPlay to 0 so that the next tap starts the timer again.
		Handler serialHandler2 = new Handler();
		serialHandler2.postDelayed(new Runnable() {
			@Override
			public void run() {
				firstPlay = 0;
				startGame();
			}
		}, 400);

	}

	/**
	 * Ends a round: it stops the countdown, saves a new best score and shows the game-over dialog
	 * with Play Again and Menu.
	 */
	public void showFinishDialog() {
		isShowFinishDialog=true;
		AudioManager.getInstance().loseSoundMediaPlayer.start();
		// Makes the countdown thread leave its loop at the next check, even without an interrupt.
		GameState = GAME_STOP;

		final Dialog mDialog = new Dialog(MainActivity.this,
				R.style.Transparent3) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		};
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutParams layoutParams = mDialog.getWindow().getAttributes();
		layoutParams.dimAmount = 0.6f;
		mDialog.getWindow().setAttributes(layoutParams);
		mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_finish);

		TextView currentScoreTextView = (TextView) mDialog
				.findViewById(R.id.currentScoreTextView);
		currentScoreTextView.setText("" + currentScore);

		final SharedPreferences prefs = getSharedPreferences("bester", MODE_PRIVATE);
		// The value read here is the best before this game, and the dialog label below shows that
		// earlier value.
		int best = prefs.getInt("best", 0);
		// Writes only when the new score is strictly greater; equal scores leave the stored value
		// as it is.
		if (best < currentScore) {
			final Editor editor = prefs.edit();
			editor.putInt("best", currentScore);
			editor.commit();
		}
		TextView bestScoreTextView = (TextView) mDialog
				.findViewById(R.id.bestScoreTextView);
		bestScoreTextView.setText("Best Score: " + best);

		AutoStateButton playAgainButton = (AutoStateButton) mDialog
				.findViewById(R.id.playButton);
		// isShowFinishDialog is cleared only after the 250 ms delay, so taps on the number buttons
		// stay blocked until the refresh starts.
		playAgainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.getInstance().clickSoundMediaPlayer.start();
				mDialog.dismiss();
				Handler serialHandler = new Handler();
				serialHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						refrehDialog();
						isShowFinishDialog=false;
					}
				}, 250);
			}
		});

		AutoStateButton menuButton = (AutoStateButton) mDialog
				.findViewById(R.id.menuButton);
		// Goes back to the menu, whose delayed startGame resets the score and the bar.
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioManager.getInstance().clickSoundMediaPlayer.start();
				mDialog.dismiss();
				Handler serialHandler = new Handler();
				serialHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						showMainDialog();
						isShowFinishDialog=false;
					}
				}, 250);
			}
		});

		mDialog.setCancelable(true);
		if (!MainActivity.this.isFinishing()) {
			mDialog.show();
		}

		// Counts toward the every-fifth-time interstitial, without forcing it to show.
		Handler serialHandler = new Handler();
		serialHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showInterstitial(false);
			}
		}, 300);

		// Back closes the game over and opens the menu 250 ms later instead of passing the key on.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					isMainMenuShow = false;
					mDialog.dismiss();
					isShowFinishDialog=false;
					Handler serialHandler = new Handler();
					serialHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showMainDialog();
						}
					}, 250);

				}
				return true;
			}
		});

	}

	// --------------------------------------threaded progressBar-----------------------//
	Handler handler = new Handler(new Handler.Callback() {

		// Handles messages sent to it by background thread
		@Override
		public boolean handleMessage(final Message msg) {

			// handleMessage already runs on the looper the handler was created on; this wrapper
			// sets the bar from arg1.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setProgress(msg.arg1);
				}
			});

			// Returning false lets the Handler pass the message on to its own handleMessage, which
			// does nothing here.
			return false;
		}
	});

	/**
	 * Counts the bar down from progressValue by one every 20 ms, so a full bar lasts about 2 s. It
	 * stops on an interrupt, on GAME_STOP, or when the count reaches 0, and a count of 0 means
	 * time ran out.
	 */
	public class ThreadProgress extends Thread implements Runnable {
		@Override
		public void run() {

			// Checked before each step: stopProgressBar sets the count to 0 and interrupts,
			// showFinishDialog sets GAME_STOP, and any one of these ends the loop.
			while (progressValue != 0 && !isInterrupted()
					&& GameState != GAME_STOP) {
				try {
					// count down and post the new value to the progress bar
					progressValue--;

					// A new Message each time, since a sent message can't be reused while it is
					// still queued.
					Message message = new Message();
					message.arg1 = progressValue;
					handler.sendMessage(message);
					// An interrupt during this sleep throws, and the thread returns without
					// showing the finish dialog.
					Thread.sleep(20);
				} catch (InterruptedException interruptedException) {
					interruptedException.printStackTrace();
					return;
				}
				// Reaching 0 here without an interrupt means time ran out, and the dialog must be
				// shown on the UI thread.
				if (progressValue == 0 && !isInterrupted()) {
					// timed out
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// show finish dialog
							AudioManager.getInstance().loseSoundMediaPlayer.start();
							showFinishDialog();
						}
					});
				}
			}
		}
	}

	/**
	 * Refills the bar to 100 and starts a new countdown thread. Callers stop the previous thread
	 * first.
	 */
	public void startProgressBar() {
		// set up initial state of timeout based on percent value
		progressValue = 100;
		progressBar.setProgress(progressValue);

		// The new thread reads progressValue as 100, set above, before its first step.
		mThreadProgress = new ThreadProgress();
		mThreadProgress.start();
	}

	/**
	 * Interrupts the current thread and sets the count to 0, so a thread still looping will not
	 * step again.
	 */
	public void stopProgressBar() {
		if (mThreadProgress != null) {
			// mThreadProgress is null until the first countdown starts, so the check avoids
			// calling interrupt on nothing.
			mThreadProgress.interrupt();
		}
		progressValue = 0;
		progressBar.setProgress(progressValue);
	}

	/**
	 * Back always stops the timer first; during a game it opens the menu, and on the menu it
	 * leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		stopProgressBar();
		if (!isMainMenuShow) {
			showMainDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Adds a smart banner to the game layout's linear container, filling it in both directions.
	 */
	private void addBanner() {
		// find the adContainer LinearLayout
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.linear);

		AdView adView = new AdView(this, AdSize.SMART_BANNER,
				"YOUR_BANNER_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest();
		// initiate load ad request
		adView.loadAd(adRequest);
		// add the adView to the LinearLayout
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		adContainer.addView(adView, params);
	}

	/**
	 * Creates a new interstitial each time, with this activity as its listener, and requests an ad
	 * at once.
	 */
	public void loadAdmobInterstitial() {
		this.interstitial = new InterstitialAd(this,
				"YOUR_INTERSTITIAL_AD_UNIT_ID");
		interstitial.setAdListener(this);
		AdRequest adRequest = new AdRequest();
		interstitial.loadAd(adRequest);
	}

	/**
	 * A shown interstitial can't be shown again, so a new one is loaded as soon as the previous
	 * one closes.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {
		interstitial = null;
		loadAdmobInterstitial();
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

	}

	@Override
	public void onLeaveApplication(Ad arg0) {

	}

	@Override
	public void onPresentScreen(Ad arg0) {

	}

	@Override
	public void onReceiveAd(Ad arg0) {

	}

	/**
	 * Counts each call. On every fifth call, such as the 5th and the 10th, it shows a ready ad;
	 * with isDirect it shows the ad on any call.
	 */
	public void showInterstitial(boolean isDirect) {
		intersitialCount++;
		if (intersitialCount % 5 == 0) {
			if (interstitial.isReady()) {
				interstitial.show();
			}
		}
		// direct show
		if (isDirect) {
			interstitial.show();
		}
	}

	/**
	 * Starts analytics for this activity when it becomes visible, together with super.onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Stops analytics for this activity after super.onStop, matching the call in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
