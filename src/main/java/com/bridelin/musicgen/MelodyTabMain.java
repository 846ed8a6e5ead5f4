/*
 * Runs the main melody tab: it finds its buttons when the view is created, pulls settings and
 * shared views from the host activity, and wires click handlers that generate a new or similar
 * melody, replay the current one, step through a bounded history, open the save dialog, or switch
 * pager pages. Every melody that is played goes through initSound. initSound points the waveform
 * view at the melody and hands it to the activity, with listeners that update the play button, the
 * repeat counter, the keep-screen-on flag and showmessages. settings.actualMelody holds the
 * current melody string, and melodyList with listIndex and displayIndex forms the history cursor.
 * For non-pro users, a background thread types announcements into the waveform view while
 * showmessages is true.
 */
package com.bridelin.musicgen;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridelin.musicgen.Animation.MyBounceInterpolator;
import com.bridelin.musicgen.Dialogs.SaveDialog;
import com.bridelin.musicgen.Interfaces.SaveDialogListener;
import com.bridelin.musicgen.MusicGenPkg.Melody;
import com.bridelin.musicgen.MusicGenPkg.MelodyGenerator;
import com.bridelin.musicgen.MusicGenPkg.Scale;
import com.bridelin.musicgen.SoundPkg.PlaySoundListener;
import com.bridelin.musicgen.Visualizer.PlaybackListener;
import com.bridelin.musicgen.Visualizer.WaveformView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MelodyTabMain extends Fragment {
	/**
	 * Taken from the host activity in loadReferences and null before that, so any method that
	 * reads it must run after onCreateView has called loadReferences.
	 */
	public Settings settings;
	public ViewPager viewPager;
	public MelodyGenActivity activity;

	public WaveformView waveformView;
	/**
	 * Found in the inflated layout by onCreateView; they are null before the view exists.
	 */
	public ImageButton generateButton, saveButton, newEditButton, settingsButton, listButton, playButton, nextButton, backButton,
			similarButton;
	/**
	 * These belong to the activity, not to this layout; trackText shows displayIndex in square
	 * brackets.
	 */
	public TextView trackText, repeatText;

	public Animation generateAnimation, bounceAnimation;
	/**
	 * Set by the playback callbacks in initSound; repeatMelody combines it with the result of
	 * stopSound to decide whether a press stops playback or starts it.
	 */
	public boolean playing;
	/**
	 * Written on the UI side by onCreateView and the playback callbacks, and read by the
	 * announcement thread, hence volatile; false while a melody plays, which pauses the
	 * announcement loop.
	 */
	public volatile Boolean showmessages;
	public Thread announcementThread;

	/**
	 * Read only in onCreateView, where true plays settings.actualMelody with the settings repeat
	 * count.
	 */
	public boolean autoPlay;

    /**
     * Newest entry last. loadReferences replaces this with settings.melodySet, so adds made here
     * change that same list.
     */
    public List<String> melodyList = new ArrayList<>();
	/**
	 * listIndex is the position of the shown melody (listSize - 1 is the newest); displayIndex
	 * counts from 1 at the newest and grows as the user steps back; listSize is refreshed only by
	 * initParamOfList; messageCount lives on the fragment, so it carries across view recreation.
	 */
	public int listIndex = 0, displayIndex, listSize, messageCount;


	/**
	 * displayIndex 1 matches a cursor on the newest entry.
	 */
	public MelodyTabMain() {
		listIndex = 0;
		displayIndex = 1;
		listSize = 0;
		messageCount = 0;

	}

	/**
	 * With a limit of 10 and 10 entries stored, the 11th add removes index 0, leaving 10; the
	 * cursor then resets to the newest entry and the trimmed list is written back to settings.
	 */
	public void addToList(String melodyText) {
		melodyList.add(melodyText);
		// if list exceeds max size, delete the first (oldest) item
		if (melodyList.size() > Constants.QUEUESIZE) {
			melodyList.remove(0);
		}
		// Browsing restarts from the entry just added.
		initParamOfList();
		settings.setMelodylist(melodyList);
	}

	public void animate() {
		generateButton.startAnimation(generateAnimation);
	}

	/**
	 * Shows the four announcements in turn on a background thread: a 5 second pause first, then
	 * one character every 250 ms, then 20 seconds between rounds. It stops after four messages in
	 * total, or when the view is destroyed.
	 */
	public void drawtext() {
		Thread thread = new Thread() {
			public void run() {
				String announcement1, announcement2, announcement3, announcement4;
				// rotates through the four announcements in order
				boolean s1 = true;
				boolean s2 = false;
				boolean s3 = false;
				// The buffer stays empty; only the count i passed with it changes, rising by one
				// each step.
				short[] buffer = new short[0];

				//Pause first before showing message
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					return;
				}

				// getString needs the fragment attached, and after the 5 second sleep it may not
				// be; detached, the texts are empty and the typing loop below runs zero times.
				if (isAdded()) {
					announcement1 = getString(R.string.anuncio1);
					announcement2 = getString(R.string.anuncio2);
					announcement3 = getString(R.string.anuncio3);
					announcement4 = getString(R.string.anuncio4);
				}
				else {
                    announcement1 = "";
                    announcement2 = "";
                    announcement3 = "";
                    announcement4 = "";
                }

				try {
					while (true) {

						// Flags cycle announcement1, 2, 3, 4 and back to 1. Because messageCount
						// is capped at 4 and the flags restart in each new thread, a thread
						// started after view recreation with two messages already counted shows
						// announcements 1 and 2 and then stops showing any.
						while (showmessages && (messageCount < 4)) {
							String text;
							if (s1) {
								s1 = false;
								s2 = true;
								text = announcement1;
							} else if (s2) {
								s2 = false;
								s3 = true;
								text = announcement2;
							} else if (s3) {
								s3 = false;
								text = announcement3;
							} else {
								s1 = true;
								text = announcement4;
							}
							// Counted before typing, so a message cut short by playback still
							// counts toward the four.
							messageCount++;

							waveformView.setMelodyText(text);
							// Mode 4 lasts only for the typing; the mode is set back after the
							// loop.
							waveformView.setMode(4);
							if (waveformView != null) {
								waveformView.resetView();
							}

							// A 12 character text takes 12 steps of 250 ms, 3 seconds in all; the
							// loop leaves as soon as playback clears showmessages.
							for (int i = 1; i <= text.length(); i++) {
								if (showmessages) {
									Thread.sleep(250);
									waveformView.addPlaybackData(buffer, i);
								} else {
									break;
								}
							}

							// A message cut short by playback leaves the name initSound has just set.
							if (showmessages) waveformView.setMelodyText("");
							// After each message, whole or cut short by playback, the view goes back
							// to mode 2 for pro users and mode 1 for the rest.
							if (settings.verspro) waveformView.setMode(2);
							else waveformView.setMode(1);
						}
						// While a melody plays the inner loop does not run, so this sleep is also
						// how often the thread checks again.
						Thread.sleep(20000);

	                    // Once four messages are counted a thread only sleeps 5 s and 20 s and
	                    // then exits here.
	                    if (messageCount >= 4) { break; }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		// Kept so onDestroyView can interrupt it.
		announcementThread = thread;
	}

	public void generarMelodia() {
		//compruebo si el usuario es PRO, si es así entonces no muestro el intersticial antes de seguir
		if ( !settings.verspro && settings.saveCreateTimes>=Constants.timestoshowIntersticialCreate ) {
			activity.showCreateAd();
			// This assigns a static field, so the new threshold holds for every later check in the
			// process. The ad branch skips the create counter increment below.
			Constants.timestoshowIntersticialCreate = Constants.timestoshowIntersticialCreateafter;
		}else {
			//compruebo si se muestran sugerencias
			if (settings.showTooltipNoMelody) {
				settings.setShowTooltipNoMelody(false);
			}
			if (settings.showTooltipSettings) {
				activity.showTooltip(getContext(), settingsButton, getString(R.string.settingsTooltip), Gravity.BOTTOM);
			}

			activity.paidMelody = false;
			// Net effect: pro users end in mode 2, non-pro users in mode 2 drop to 1, and any
			// other mode is left as it is for non-pro users. The same steps recur in the other
			// play paths.
			if (waveformView.getMode() == 2) {
				waveformView.setMode(1);

			}
			if (settings.verspro) {
				waveformView.setMode(2);
			}

			//inicia la generación del objeto Scale
			Scale scale = Scale.getScale(settings.scale, settings.key);
			// complexity 0 gives the low pattern, 1 the medium pattern, and any other value a null
			// pattern.
			Melody actualMelody;

			//Si está seleccionada el estilo de la melodía de complejidad Baja
			if (settings.complexity==0) {
				//Genero la nueva melodia con complejidad baja
				actualMelody = MelodyGenerator.getNewRandomMelodyObj(scale, settings, 4,
						settings.randomness, MelodyGenerator.LOW_PATTERN );
			}
			//si está seleccionada el estilo de la melodía de complejidad media
			else if (settings.complexity==1) {
				//Genero la nueva melodia con complejidad media
				actualMelody = MelodyGenerator.getNewRandomMelodyObj(scale, settings, 4,
						settings.randomness, MelodyGenerator.MEDIUM_PATTERN);
			}
			//significaría que está seleccionada la opción de complejidad Alta (2)
			else {
				actualMelody = MelodyGenerator.getNewRandomMelodyObj(scale, settings, 4,
						settings.randomness, null);
			}
			actualMelody.setName(getString(R.string.newMelody));

			addToList(actualMelody.toString());
			// Order matters: the old actualMelody must become the previous one before
			// setActualMelody overwrites it, or previous would hold the new melody.
			settings.setPreviousMelody(settings.actualMelody);
			String actual = actualMelody.toString();
			settings.setActualMelody(actual);

			// Plays once; only autoPlay in onCreateView asks for repeats.
			initSound(actualMelody, false);

			// Incremented only on this path, and it feeds the ad check at the top.
			settings.setCreateTimes(settings.saveCreateTimes + 1);
		}
	}

	public void generarMelodiaSimilar() {
		// The emptiness check below sees whatever recuperarActual leaves in actualMelody.
		settings.recuperarActual();

		if (settings.actualMelody.length() > 0) {
			activity.paidMelody = false;
			if (waveformView.getMode() == 2) {
				waveformView.setMode(1);

			}
			if (settings.verspro) {
				waveformView.setMode(2);
			}

			settings.setPreviousMelody(settings.actualMelody);

			//Genera una nueva melodia con el mismo patrón (de la melodía anterior)
			Melody melodyReference = new Melody(settings.actualMelody);
			// The reference is parsed back from the stored string, and the randomness is fixed at
			// 0.3 instead of settings.randomness.
			Melody actualMelody = MelodyGenerator.getNewRandomMelodyObj(melodyReference, settings, 4,
					0.3);
			actualMelody.setName(getString(R.string.similar));

			//Ahora compruebo si la complejidad es baja o normal y estilo de melodía simple, de ser así simplificaría la melodía
			if (settings.complexity==0) {
				// With complexity 2 or any other value, the similar melody is kept unsimplified.
				actualMelody = MelodyGenerator.simplifyMelody(actualMelody, settings, MelodyGenerator.LOW_PATTERN );
			}
			else if (settings.complexity==1) {
				actualMelody = MelodyGenerator.simplifyMelody(actualMelody, settings, MelodyGenerator.MEDIUM_PATTERN );
			}

			String actual = actualMelody.toString();
			addToList(actual);
			settings.setActualMelody(actual);

			initSound(actualMelody, false);
		}else {
			if (settings.showTooltipNoMelody) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
		}
	}

	public void goToWebSite() {
		String url = "http://app.example/";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		// Only these two exceptions are caught; each shows a toast instead of leaving the app.
		try {
			startActivity(i);
		} catch (SecurityException e) {
			Toast.makeText(getContext(), getString(R.string.error_security), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getContext(), getString(R.string.error_activity_not_found), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * Function: iniciarSonido Description: sets whether the current melody
	 * is played when the view is created
	 */
	public void iniciarSonido(boolean autoPlay) {
		// Only onCreateView reads this, so it must be set before the view is created to have an
		// effect.
		this.autoPlay = autoPlay;
	}

	/**
	 * Called from onCreateView after the buttons are found and both animations are loaded, which
	 * the handlers use.
	 */
	public void initListeners() {
		// listeners
		generateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				generateButton.startAnimation(generateAnimation);
				activity.EventRegister("3", "Generar");

				generarMelodia();

			}
		});
		similarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				similarButton.startAnimation(bounceAnimation);
				activity.EventRegister("4", "Similar");

				generarMelodiaSimilar();
			}
		});

		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The suggested name is the melody resource text followed by melodyNumber + 1, so
				// 3 gives 4; with no current melody the name is empty, the dialog still opens, and
				// saveMelody then only shows a tooltip.
				String fullmelody = settings.actualMelody;
				int length = fullmelody.length();
				String melodyName = "";
				if (length > 0) {
					Melody mel = new Melody(fullmelody);
                    int tempName = mel.melodyNumber(getContext()) + 1;
                    melodyName = getResources().getString(R.string.melody) + " " + tempName;
				}

				SaveDialogListener listener = new SaveDialogListener() {
					@Override
					public void onSavePressed(String name) {
						activity.EventRegister("5", "Guardar Melodía");
						// Saves from this dialog always pass false for the bought flag.
						saveMelody(false, name);
					}

					@Override
					public void onCancelPressed() {
						//DO NOTHING
					}
				};
				SaveDialog dialog = new SaveDialog(activity, melodyName, listener);
				dialog.showSaveDialog();
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.EventRegister("8", "Siguiente Melodía");
				nextButton.startAnimation(bounceAnimation);

				moveFordwardOnList();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.EventRegister("9", "Anterior Melodía");
				backButton.startAnimation(bounceAnimation);

				moveBackOnList();
			}
		});
		newEditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(), HelpActivity.class);
				startActivityForResult(myIntent, 1);
				activity.EventRegister("6", "Help button");
			}
		});
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//compruebo si se muestran sugerencias
				if (settings.showTooltipSettings) {
					settings.setShowTooltipSettings(false);
				}

				activity.EventRegister("10", "init settings");
				// Page 0 of the activity pager; the list button goes to page 2.
				viewPager.setCurrentItem(0, true);
			}
		});
		listButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//compruebo si se muestran sugerencias
				if (settings.showTooltipList) {
					settings.setShowTooltipList(false);
				}

				viewPager.setCurrentItem(2, true);
			}
		});

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playButton.startAnimation(bounceAnimation);
				activity.EventRegister("7", "Play");

				repeatMelody();
			}
		});
	}

	/**
	 * With 5 entries, listIndex becomes 4 and displayIndex 1; with none, listIndex becomes -1,
	 * which the browse methods handle by checking listSize first.
	 */
	public void initParamOfList() {
		listSize = melodyList.size();
		listIndex = listSize - 1;
		displayIndex = 1;
		trackText.setText("[" + displayIndex + "]");
	}

	// inicializa el visualizador y reproduce la melodia
	public void initSound(Melody mel, boolean repeat) {
		// lanza el evento del waveFormView
		if (waveformView != null) {
			waveformView.setMelodyStr(mel.getMelody());
			waveformView.setMelodyText(mel.getName());
		}

		if (settings.showTooltipSave) {
			settings.setShowTooltipSave(false);
			activity.showTooltip(getContext(), saveButton, getString(R.string.saveTooltip), Gravity.TOP);
		}

		// Pauses the announcement loop at its next check; only the finish and cancel callbacks set
		// it back to true.
		showmessages = false;
		PlaySoundListener playListener = new PlaySoundListener() {
			@Override
			public void onPlayCancelled() {
				// The screen-on flag is added in onPlayStart and cleared here and in onPlayFinish,
				// so it lasts for playback only.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				playButton.setImageResource(R.drawable.icon_play);
				repeatText.setText(settings.repeat + "");
				playing = false;
				showmessages = true;
			}

			@Override
			public void onAudioReadyToPlay() { }

			@Override
			public void onPlayStart() {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				playButton.setImageResource(R.drawable.icon_stop);
				playing = true;
			}

			@Override
			public void onPlayFinish() {
				playButton.setImageResource(R.drawable.icon_play);
				repeatText.setText(settings.repeat + "");
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				playing = false;
				showmessages = true;
			}

			@Override
			public void onRepetitionFinish(final int repetitionsLeft) {
				// Shows repeats done: with repeat 3 and repetitionsLeft 2 it shows 1; posted to
				// the UI thread because it updates a view.
				final int remaining = settings.repeat - repetitionsLeft;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						repeatText.setText(remaining + "");
					}
				});
			}
		};

		//Listener para mostrar el visualizador de la melodía a medida que se reproduce
		PlaybackListener playbackListener = new PlaybackListener() {
			@Override
			public void onBufferDataReady(short[] playbackBuffer, int bytesRead) {
				//ADDS THE DATA TO THE WaveFormView
				if (waveformView != null) {
					waveformView.addPlaybackData(playbackBuffer, bytesRead);
				}
			}

			@Override
			public void onCompletion() {
				//RESETS THE WaveFormView
				if (waveformView != null) {
					waveformView.resetView();
				}
			}
		};

		// repeat true uses the overload that takes settings.repeat, with null as its fourth
		// argument; false uses the three-argument overload.
		if (repeat) {
			activity.initSoundAndPlay(mel, playListener, playbackListener, null, settings.repeat);
		}
		else{
			activity.initSoundAndPlay(mel, playListener, playbackListener);
		}

	}

	public void loadReferences() {
		// If no activity is attached, nothing is set here and settings stays null.
		activity = (MelodyGenActivity) getActivity();
		if (activity != null) {
			settings = activity.settings;

			waveformView = activity.mPlaybackView;
			viewPager = activity.mViewPager;
			repeatText = activity.tvrepeat;
			trackText = activity.track;

			// From here melodyList and settings.melodySet are one list, so addToList and the
			// settings both act on it.
			melodyList = settings.melodySet;
			initParamOfList();
		}
	}

	/**
	 * Back goes to older entries. With 3 entries at listIndex 2, display 1: back plays index 1,
	 * display 2; back plays index 0, display 3; a further back reaches -1, resets to 0, shows the
	 * end toast, and display stays 3.
	 */
	public void moveBackOnList() {
		String backmelody;
		listIndex--;

		// With zero or one entry nothing plays and listIndex is pinned to 0.
		if (listSize == 0) { // si no hay nada en la lista
			Toast.makeText(getContext(), getString(R.string.nothingonlist), Toast.LENGTH_SHORT).show();
			if (settings.actualMelody.equals("") && settings.showTooltipNoMelody) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
			listIndex = 0;
		} else if (listSize == 1) { // si hay una melodía en la lista
			Toast.makeText(getContext(), getString(R.string.oneinthelist), Toast.LENGTH_SHORT).show();
			if(settings.actualMelody.equals("") && settings.showTooltipNoMelody) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
			listIndex = 0;
		} else if (listIndex >= 0) { // si hasta esta posicion
			// hay algo en la lista
			backmelody = melodyList.get(listIndex);
			Melody mel = new Melody(backmelody);
			if (waveformView.getMode() == 2) {
				waveformView.setMode(1);

			}
			if (settings.verspro) {
				waveformView.setMode(2);
			}

			// The running sound is stopped before the chosen melody starts.
			activity.stopSound();
			initSound(mel, false);
			settings.setActualMelody(backmelody);
			displayIndex++;
			trackText.setText("[" + displayIndex + "]");
		} else {
			listIndex = 0;
			Toast.makeText(getContext(), getString(R.string.endlist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forward goes to newer entries. From index 0 with 3 entries and display 3: forward plays
	 * index 1, display 2; then index 2, display 1; then index 3 equals listSize, so it drops back
	 * to 2 with the start toast.
	 */
	public void moveFordwardOnList() {
		String nextmelody;
		listIndex++;

		if (listSize == 0) { //si no hay nada en la lista
			Toast.makeText(getContext(), getString(R.string.nothingonlist),
					Toast.LENGTH_SHORT).show();
			if(settings.actualMelody.equals("") && settings.showTooltipNoMelody) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
		} else if (listIndex == listSize) { //si se ha llegado al principio
			// de la lista
			Toast.makeText(getContext(), getString(R.string.startlist), Toast.LENGTH_SHORT).show();
			listIndex = listSize - 1;
			if(settings.actualMelody.equals("") && settings.showTooltipNoMelody ) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
		} else {
			nextmelody = melodyList.get(listIndex);
			Melody nextmelobj = new Melody(nextmelody);
			settings.setActualMelody(nextmelody);
			if (waveformView.getMode() == 2) {
				waveformView.setMode(1);

			}
			if (settings.verspro) {
				waveformView.setMode(2);
			}

			activity.stopSound();
			initSound(nextmelobj, false);
			displayIndex--;
			trackText.setText("[" + displayIndex + "]");
		}

	}

	// Sobreescrito del metodo, para que se muestre este layout
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.melodytabmain, container, false);

		nextButton = view.findViewById(R.id.next);
		backButton = view.findViewById(R.id.back);
		generateButton = view.findViewById(R.id.generar);
		similarButton = view.findViewById(R.id.similar);
		saveButton = view.findViewById(R.id.grabar);
		newEditButton = view.findViewById(R.id.newedit);
		settingsButton = view.findViewById(R.id.gosettings);
		// Set before drawtext starts the thread that reads it.
		showmessages = true;
		listButton = view.findViewById(R.id.golist);
		playButton = view.findViewById(R.id.play);
		playing = false;

		// Runs after the buttons are found and before settings is used just below.
		loadReferences();

		// Pro users get no announcement thread.
		if (!settings.verspro) {
			drawtext();
		}

		// pulse animation
		generateAnimation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
		// Both animations load the same resource; they differ only in the second interpolator
		// argument, 15 here and 10 below.
		MyBounceInterpolator interpolator = new MyBounceInterpolator(0.5, 15);
		generateAnimation.setInterpolator(interpolator);

		bounceAnimation = AnimationUtils.loadAnimation(activity, R.anim.bounce);
		interpolator = new MyBounceInterpolator(0.5, 10);
		bounceAnimation.setInterpolator(interpolator);

		// listeners
		initListeners();

		// Needs settings.actualMelody to hold a melody string, since it is parsed with no
		// emptiness check.
		if (autoPlay) {
			Melody newMelody = new Melody(settings.actualMelody);
			initSound(newMelody, true);
		}

		return view;
	}

	// The announcement thread ends with its view; onCreateView starts a new one.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (announcementThread != null) announcementThread.interrupt();
	}

	public void repeatMelody() {
		//apago el sonido si se está reproduciendo
		if ((activity.stopSound() && playing)) {
			return;
		}
		if (waveformView.getMode() == 2) {
			waveformView.setMode(1);

		}
		if (settings.verspro) {
			waveformView.setMode(2);
		}

		settings.recuperarActual();
		String fullmelody = settings.actualMelody;
		int length = fullmelody.length();
		if (length > 0 && !fullmelody.equals("")) {
			Melody mel = new Melody(fullmelody);
			// The stored name is replaced with the new-melody text, whatever it was.
			mel.setName(getString(R.string.newMelody));
			initSound(mel, false);
		} else {
			if (settings.showTooltipNoMelody) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
		}
	}

	public void saveMelody(boolean buyed, String melodyName) {
		// Saves settings.actualMelody, not a name or id passed in; an empty one leads only to the
		// tooltip at the end.
		String fullmelody = settings.actualMelody;
		int length = fullmelody.length();

		if (length > 0) {
			Melody mel = new Melody(fullmelody);
			mel.setName(melodyName);

			// One Date feeds both strings, so the date and time agree; 14:05:09 gives a time
			// string of 140509.
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			String dateString = dateFormat.format(date);
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
			String timeString = timeFormat.format(date);
			if (buyed) {
				mel.setBuyed("S");
			}
			mel.setDate(dateString);
			mel.setTime(timeString);
			// Rate 10 and project 1 are set on every save; setBuyed runs only when buyed is true.
			mel.setRate(10);
			mel.setIdProject(1);
			mel.setSettings(settings);

			// A melody that already exists is not saved again; the user sees the exists message
			// instead.
			boolean existeMelodia = mel.melodyExists(getContext());

			if (!existeMelodia) {
				// saveMelody returning -1 counts as failure; the list tab is then left
				// unrefreshed.
				boolean isSaved = mel.saveMelody(getContext()) != -1;

				if (isSaved) {
					// Refreshes the list tab only if the activity has one, so the new entry shows
					// there.
					if (activity.tabList != null) activity.tabList.loadList();
					Toast toast = Toast.makeText(getContext(), melodyName + " " + getString(R.string.melodysaved), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					if (settings.showTooltipList) {
						activity.showTooltip(getContext(), listButton, getString(R.string.listTooltip), Gravity.BOTTOM);
					}

				} else {
					Toast.makeText(getContext(), getString(R.string.melodysavederror),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), getString(R.string.melexiste), Toast.LENGTH_LONG).show();
			}
		} else {
			// No melody!
			if(settings.showTooltipNoMelody) {
				activity.showTooltip(getContext(), generateButton, getString(R.string.noMelodyTooltip), Gravity.TOP);
			}
		}

	}

	/**
	 * Asks first and calls goToWebSite only on yes; cancel just closes the dialog.
	 */
	public void viewVideoTutorial(){
		new AlertDialog.Builder(getContext(), R.style.AlertDialogMC)
				.setMessage(getString(R.string.watchvideotutorial))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToWebSite();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.show();
	}

}
