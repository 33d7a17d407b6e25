/*
 * Plays the selected mantra's audio a chosen number of times in a row. The running count, the
 * target (Total), the shared MediaPlayer and the selected index all live in static fields on
 * PublicClass, so a run continues while this screen is closed and reopened. onCreate matches the
 * shared player to the current mantra and wires the buttons. The 1, 11 and 108 buttons and the
 * custom-count dialog all go through CheckPlay, which restarts the run at 1/total and attaches a
 * completion listener. Each completion either increments count and replays, or, once count reaches
 * Total, closes the screen and zeroes both. After most state changes, startTheService asks
 * UpdateServices to refresh home-screen widgets when widget ids are known.
 */
package com.bradanor.mantrameditation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bradanor.mantrameditation.receiver.WidgetReceiver;
import com.bradanor.mantrameditation.services.UpdateServices;
import com.bradanor.mantrameditation.utils.PublicClass;
import com.bradanor.mantrameditation.views.LayoutRipple;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MantraPlayActivity extends AppCompatActivity {
	/**
	 * Ripple layouts used as the tap targets for play, stop, the custom-count dialog and the fixed
	 * repetition counts.
	 */
	LayoutRipple lr_play, lr_stop, lr_btn_more, lr_btn1, lr_btn11,
			lr_btn108;
	ImageView iv_play, iv_stop, iv;
	TextView tvCount;
	/**
	 * "Play" means the next tap on the play button starts playback, and "Pause" means it pauses.
	 * It is always changed together with iv_play's background drawable.
	 */
	String play = "Play";
	ImageView ivSlock;



	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play);
	    Toolbar mToolbar = findViewById(R.id.toolbar_play);
		setSupportActionBar(mToolbar);
		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		// PublicClass.position indexes ListCat, ListMantra, ListImg and ListSlock alike, so these
		// arrays must stay aligned entry by entry.
		mActionBar.setTitle(PublicClass.ListCat[PublicClass.position]);
		iv = findViewById(R.id.imageView1);
		ivSlock = findViewById(R.id.imageSlock);
		tvCount = findViewById(R.id.textCount);
		lr_play = findViewById(R.id.lr_play);
		lr_stop = findViewById(R.id.lr_stop);
		lr_btn_more = findViewById(R.id.lr_btn_more);
		lr_btn1 = findViewById(R.id.lr_btn1);
		lr_btn11 = findViewById(R.id.lr_btn11);
		lr_btn108 = findViewById(R.id.lr_btn108);
		iv_play = findViewById(R.id.iv_play);
		iv_stop = findViewById(R.id.iv_stop);
		Typeface type = Typeface.createFromAsset(this.getAssets(),
				"font/Carleton.ttf");
		tvCount.setTypeface(type);
		// Counters are reset only when a different mantra is opened than the one last opened or
		// left with back (see onBackPressed). Reopening the same mantra, or turning the screen,
		// keeps its running count. Opening another one also stops the player of the mantra
		// before, so that it is replaced below.
		if (PublicClass.oldposition != PublicClass.position) {
			PublicClass.oldposition = PublicClass.position;
			PublicClass.count = 0;
			PublicClass.Total = 0;
			try {
				// An exception here, for example from a null or already released player, is
				// ignored so that the screen still opens.
				PublicClass.mpl.stop();
			} catch (Exception e) {
			}
		}
		// An idle player is released and replaced by a fresh one for the current mantra. A player
		// that is still playing is kept, and the screen is put into its "Pause" state with the
		// current count.
		try {
			if (!PublicClass.mpl.isPlaying()) {
				PublicClass.mpl.release();
				PublicClass.mpl = MediaPlayer.create(this,
						PublicClass.ListMantra[PublicClass.position]);
			} else {
				tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
				iv_play.setBackgroundResource(0);
				iv_play.setBackgroundResource(R.drawable.pause_bg);
				play = "Pause";
			}
		} catch (Exception e) {
			// Reached when isPlaying throws, for example when no player exists yet. A new player
			// is then created without releasing anything.
			PublicClass.mpl = MediaPlayer.create(this,
					PublicClass.ListMantra[PublicClass.position]);
		}
		iv.setImageResource(PublicClass.ListImg[PublicClass.position]);
		ivSlock.setImageResource(PublicClass.ListSlock[PublicClass.position]);
		

		// ////////------------------OnClick---------------/////////////////

		lr_btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowDialog();
			}
		});

		// Attached to whichever player is current after the block above. With count 3 and Total
		// 11, a completion sets count to 4, shows "4/11" and replays. At 11/11 it finishes the
		// activity and zeroes both counters, so the next open starts fresh.
		PublicClass.mpl.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				if (PublicClass.count < PublicClass.Total) {
					PublicClass.count += 1;
					String progress = PublicClass.count + "/" + PublicClass.Total;

					tvCount.setText(progress);
					PublicClass.mpl.start();
					startTheService();

				} else {
					finish();
					startTheService();
					PublicClass.count = 0;
					PublicClass.Total = 0;
				}
			}
		});

		lr_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// There are three states. Paused mid-run (count and Total both non-zero) resumes
				// the same player. Fresh (both zero) starts one repetition: CheckPlay(1) sets the
				// counters again and replaces the player. If only one of them is zero, the tap
				// does nothing.
				if (play == "Play") {
					if (PublicClass.count != 0 && PublicClass.Total != 0) {
						PublicClass.mpl.start();
						startTheService();
						tvCount.setText(PublicClass.count + "/"
								+ PublicClass.Total);
						iv_play.setBackgroundResource(0);
						iv_play.setBackgroundResource(R.drawable.pause_bg);
						play = "Pause";
					} else if (PublicClass.count == 0 && PublicClass.Total == 0) {
						PublicClass.count = 1;
						PublicClass.Total = 1;
						tvCount.setText(PublicClass.count + "/"
								+ PublicClass.Total);
						iv_play.setBackgroundResource(0);
						iv_play.setBackgroundResource(R.drawable.pause_bg);
						play = "Pause";
						startTheService();
						CheckPlay(1);
					}
				} else {
					if (play != "Play") {

						PublicClass.mpl.pause();
						startTheService();
						iv_play.setBackgroundResource(0);
						iv_play.setBackgroundResource(R.drawable.play_bg);
						play = "Play";
					}
				}
			}
		});

		lr_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A run in progress is stopped and its counters cleared, so the next Play tap
				// takes the fresh branch, which recreates the player through CheckPlay. With no
				// run in progress, the player is only paused if it is playing.
				if (PublicClass.count != 0 && PublicClass.Total != 0) {
					PublicClass.mpl.stop();
					PublicClass.count = 0;
					PublicClass.Total = 0;
					tvCount.setText("");
					iv_play.setBackgroundResource(0);
					iv_play.setBackgroundResource(R.drawable.play_bg);
					startTheService();
					play = "Play";
				} else {
					if (play != "Play") {

						PublicClass.mpl.pause();
						startTheService();
						iv_play.setBackgroundResource(0);
						iv_play.setBackgroundResource(R.drawable.play_bg);
						play = "Play";
					}

				}
			}
		});

		

		// The fixed counts 1, 11 and 108 start a run through CheckPlay, which asks for
		// confirmation if a mantra is already playing.
		lr_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckPlay(1);
			}
		});

		lr_btn11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckPlay(11);
			}
		});

		lr_btn108.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckPlay(108);
			}
		});
		showAds();

	}

	/**
	 * Loads the banner ad into the ad_view_play view. The onResume and onDestroy calls rely on
	 * mAdView being set here.
	 */
	void showAds() {
		MobileAds.initialize(this);
		mAdView = findViewById(R.id.ad_view_play);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case (android.R.id.home):
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		PublicClass.oldposition = PublicClass.position;
		super.onBackPressed();
	}

	/**
	 * Shows a full-screen translucent dialog for a custom repetition count. It is not cancelable,
	 * so only its two buttons close it.
	 */
	public void ShowDialog() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(false);

		dialog.show();

		final Button dialogButton = dialog.findViewById(R.id.buttonOk);
		// if button is clicked, close the custom dialog
		Button dialogCancel = dialog.findViewById(R.id.buttonBack);

		final EditText et = dialog.findViewById(R.id.editTextCount);

		dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Accepts input only when it is non-empty, shorter than 6 characters and in the
				// range 1 to 11111. For example, "99999" passes the length test but fails the
				// range test, while "123456" is rejected before it is parsed; both show the toast.
				if ((!et.getText().toString().equals(""))
						&& (et.getText().length() < 6)) {

					if (Long.parseLong(et.getText().toString()) <= 11111
							&& Long.parseLong(et.getText().toString()) > 0) {
						// Total changes only in CheckPlay, so "No" there keeps the running count.
						int total = Integer.parseInt(et.getText()
								.toString());

						if (total != 0) {

							dialog.dismiss();

							CheckPlay(total);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"This is not Valid Value.", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"This is not Valid Value.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		dialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	/**
	 * Starts a run of `total` repetitions. If the player is playing, it first asks for
	 * confirmation: "Yes" restarts at 1/total on a new player, and "No" leaves the current run
	 * untouched. If the player is not playing, it restarts without asking. If isPlaying throws,
	 * the catch sets the counters and starts the existing player.
	 */
	public void CheckPlay(final int total) {

		try {

			if (PublicClass.mpl.isPlaying()) {

				new AlertDialog.Builder(this)
						.setMessage("Change Mantra Count ?")
						.setTitle("Play.....")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										PublicClass.Total = total;
										PublicClass.count = 1;
										// The old player is released before the replacement is
										// created, so only one player holds the audio resources.
										// The replacement has no listener yet, which is why one is
										// attached below.
										PublicClass.mpl.release();

										PublicClass.mpl = MediaPlayer.create(
												MantraPlayActivity.this,
												PublicClass.ListMantra[PublicClass.position]);
										PublicClass.mpl.start();
										startTheService();
										// Each new MediaPlayer needs its own completion listener.
										// The one attached in onCreate belongs to the player that
										// was just released.
										PublicClass.mpl
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {

														if (PublicClass.count < PublicClass.Total) {
															PublicClass.count += 1;
															String progress = PublicClass.count
																	+ "/"
																	+ PublicClass.Total;

															tvCount.setText(progress);
															PublicClass.mpl
																	.start();
															startTheService();
														} else {
															finish();
															startTheService();
															PublicClass.count = 0;
															PublicClass.Total = 0;
														}
													}
												});

										tvCount.setText(PublicClass.count + "/"
												+ PublicClass.Total);
										iv_play.setBackgroundResource(0);
										iv_play.setBackgroundResource(R.drawable.pause_bg);
										play = "Pause";
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			} else {
				// Same restart as the "Yes" branch, done immediately because nothing is playing to
				// interrupt.
				PublicClass.Total = total;
				PublicClass.count = 1;
				PublicClass.mpl.release();
				PublicClass.mpl = MediaPlayer
						.create(this,
								PublicClass.ListMantra[PublicClass.position]);
				PublicClass.mpl.start();

				tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
				iv_play.setBackgroundResource(0);
				iv_play.setBackgroundResource(R.drawable.pause_bg);
				play = "Pause";

				PublicClass.mpl
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {

								if (PublicClass.count < PublicClass.Total) {
									PublicClass.count += 1;
									String progress = PublicClass.count + "/"
											+ PublicClass.Total;

									tvCount.setText(progress);
									PublicClass.mpl.start();
									startTheService();
								} else {
									finish();
									startTheService();
									PublicClass.count = 0;
									PublicClass.Total = 0;
								}
							}
						});
			}
		} catch (Exception e) {
			// The player from the failed isPlaying call is started as it is, with count reset to 1
			// and the new total.
			PublicClass.Total = total;
			PublicClass.count = 1;
			PublicClass.mpl.start();

			tvCount.setText(PublicClass.count + "/" + PublicClass.Total);
			iv_play.setBackgroundResource(0);
			iv_play.setBackgroundResource(R.drawable.pause_bg);
			play = "Pause";

			PublicClass.mpl
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

							if (PublicClass.count < PublicClass.Total) {
								PublicClass.count += 1;
								String progress = PublicClass.count + "/"
										+ PublicClass.Total;

								tvCount.setText(progress);
								PublicClass.mpl.start();
								startTheService();
							} else {
								finish();
								startTheService();
								PublicClass.count = 0;
								PublicClass.Total = 0;
							}
						}
					});
		}
		// Runs as soon as the confirmation dialog is shown, before the user answers. The "Yes"
		// branch calls it again after the restart.
		startTheService();

	}

	public void startTheService() {
		// A null appid means no widget ids have been recorded, so no update service is started.
		if (WidgetReceiver.appid == null)
			return;

		Intent intent = new Intent(this, UpdateServices.class);
		// The stored ids are passed under the standard app-widget ids extra so the service knows
		// which widgets to update.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, WidgetReceiver.appid);

		startService(intent);

	}

	@Override
	public void onResume() {
		
		
		CountDownTimer count = new CountDownTimer(6000, 6000) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

            }
        };
        count.start();
        
        
		// mAdView is null if onCreate did not reach showAds.
		if (mAdView != null) {
			mAdView.resume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The banner ad view is destroyed before the activity itself.
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

}
